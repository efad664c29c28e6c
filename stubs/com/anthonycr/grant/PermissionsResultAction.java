// Stand-in for com.anthonycr.grant.PermissionsResultAction: what to do once the permissions asked
// for through PermissionsManager are all granted, or for each one that is denied.
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
