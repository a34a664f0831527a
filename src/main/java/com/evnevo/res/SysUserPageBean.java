/*
 * SysUser extended with a dataInfo string for the paged user listing; the constructor fills the
 * inherited fields through their setters, and the service puts a labelled/total count in dataInfo.
 */
package com.evnevo.res;

import com.evnevo.entity.SysUser;

import lombok.Data;

@Data
public class SysUserPageBean extends SysUser {
    private String dataInfo;


    public SysUserPageBean(Long id, String userName, String realName, String roleName, String password, String dataInfo) {
        this.setId(id);
        this.setUserName(userName);
        this.setRealName(realName);
        this.setRoleName(roleName);
        this.setPassword(password);
        this.setDataInfo(dataInfo);
    }
}
