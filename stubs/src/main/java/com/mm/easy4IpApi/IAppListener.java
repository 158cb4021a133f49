// Stand-in for the Easy4Ip SDK's progress listener of a device upgrade.
package com.mm.easy4IpApi;

public interface IAppListener {
    void onError(int event, int error);

    void onPrgress(int operation, int percent);

    void onUpgradeFinshed();
}
