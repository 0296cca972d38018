// Stand-in for the Baidu Frontia SDK's FrontiaApplication (no registry serves it).
// The real one sets up Baidu's cloud services for the process; here it is a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
