// Stand-in for the JPush core's process helper cn.jiguang.b.f.a_2 (not served by any registry).
package cn.jiguang.b.f;

import android.app.Application;
import android.os.Process;

public final class a_2 {
    /** This process's id and name, as "pid,name". */
    public static String a() {
        return Process.myPid() + "," + Application.getProcessName();
    }
}
