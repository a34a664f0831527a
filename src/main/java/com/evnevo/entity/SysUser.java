/*
 * Holds one user account row: login name, real name, role and password.
 */
package com.evnevo.entity;

import lombok.Data;

@Data
public class SysUser {
    private Long id;

    private String userName;

    private String realName;

    private String roleName;

    private String password;
}
