/*
 * Service operations on SysUser records; delete may refuse with a checked exception, and
 * selectPage returns the single page that a PageRequest selects.
 */
package com.evnevo.service;

import com.evnevo.entity.SysUser;
import com.evnevo.util.PageRequest;
import com.evnevo.util.PageResult;

import java.util.List;

public interface SysUserService {

    SysUser selectByName(String userName);

    void insert(List<SysUser> sysUserList);

    void update(SysUser sysUser);

    void delete(List<Long> ids) throws Exception;

    PageResult selectPage(PageRequest pageRequest);
}
