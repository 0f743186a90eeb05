// Stand-in for the casting SDK's com.castsdk.core.AppInfo, which can't be had here. The app only
// keeps a list of this type.
package com.castsdk.core;

public class AppInfo {
}
