/*
 * Delegates CustList reads and writes to CustListDao, using read-only transactions for queries and
 * REQUIRED transactions for writes, so writes join a caller's transaction. The max-index query is
 * scoped to the user found from the current request's token, and deletion first checks that each
 * of the user's rows has been exported.
 */
package com.evnevo.service.impl;

import com.evnevo.dao.CustListDao;
import com.evnevo.entity.CustList;
import com.evnevo.service.CustListService;
import com.evnevo.util.TokenUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Primary
public class CustListServiceImpl implements CustListService {
    private static final Logger log = LoggerFactory.getLogger(CustListServiceImpl.class);

    @Autowired
    CustListDao custListDao;

    @Override
    @Transactional(readOnly = true)
    public CustList selectMaxIndexNo() {
        // Depends on HttpContextHoler holding the current request, which the request filter sets,
        // and on a token that has not yet expired.
        return custListDao.selectMaxIndexNo(TokenUtil.getCurrentUser().getId());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void insert(List<CustList> custList) {
        custListDao.insert(custList);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void update(CustList custList) {
        custListDao.updateLable(custList);
    }

    @Override
    @Transactional(readOnly = true)
    public List<CustList> getByUserId(Long userId) {
        return custListDao.selectByUserId(userId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void delete(Long userId) throws Exception {
        List<CustList> custLists = custListDao.selectByUserId(userId);
        // Counts rows whose export flag is 0, and any such row aborts the delete; a user with no
        // rows passes, because the count is then 0.
        long count = custLists.stream().filter(s -> s.getExportFlag() == 0).count();
        if (count > 0) {
            throw new Exception("该用户资料未导出，不能删除!");
        }
        custListDao.deleteByUserId(userId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void updateExportFlag(CustList custList) {
        custListDao.updateExportFlag(custList);
    }
}
