// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), real name.
// Built on the framework's android.app.Fragment; the shrunk name android.support.v4.b.p extends it.
package android.support.v4.app;

public class Fragment extends android.app.Fragment
{
}
