// Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity), real name.
package android.support.v4.app;

public class FragmentActivity extends android.support.v4.b.q
{
}
