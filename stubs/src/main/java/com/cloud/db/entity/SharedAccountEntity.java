// Stand-in for the cloud SDK's account a device is shared with (com.cloud.db.entity.SharedAccountEntity).
package com.cloud.db.entity;

import java.io.Serializable;

public class SharedAccountEntity implements Serializable {
    private String account;

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
}
