/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

public enum UIMode {
    RECORDER,
    EDITOR
}
