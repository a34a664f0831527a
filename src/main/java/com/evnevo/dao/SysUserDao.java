/*
 * MyBatis mapper for SysUser rows; selectPage takes no paging arguments because callers start
 * PageHelper paging before calling it.
 */
package com.evnevo.dao;

import com.evnevo.entity.SysUser;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysUserDao {

    SysUser selectByName(String userName);

    void insert(List<SysUser> sysUserList);

    void update(SysUser sysUser);

    void deleteById(List<Long> ids);

    List<SysUser> selectPage();
}
