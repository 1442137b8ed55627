// Stand-in for LeakCanary's AnalysisResult (leakcanary-analyzer, served only as an AAR): the outcome
// of a heap analysis, here just the name of the leaking class.
package com.squareup.leakcanary;

import java.io.Serializable;

public final class AnalysisResult implements Serializable {
	public final String className;

	public AnalysisResult(String className) {
		this.className = className;
	}
}
