/*
 * MyBatis mapper for CustList rows: per-user select, max-index lookup and delete, batch insert,
 * and single-row updates of the label and export flag.
 */
package com.evnevo.dao;

import com.evnevo.entity.CustList;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CustListDao {
    CustList selectMaxIndexNo(@Param("userId") Long userId);

    void insert(List<CustList> custList);

    List<CustList> selectByUserId(@Param("userId") Long userId);

    void deleteByUserId(@Param("userId") Long userId);

    void updateLable(CustList custList);

    void updateExportFlag(CustList custList);
}
