/*
 * Service operations on CustList rows; selectMaxIndexNo takes no user id, and delete may refuse
 * with a checked exception.
 */
package com.evnevo.service;

import com.evnevo.entity.CustList;

import java.util.List;

public interface CustListService {

    CustList selectMaxIndexNo();

    void insert(List<CustList> custList);

    void update(CustList custList);

    List<CustList> getByUserId(Long userId);

    void delete(Long userId) throws Exception;

    void updateExportFlag(CustList custList);
}
