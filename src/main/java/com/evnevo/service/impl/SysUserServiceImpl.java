/*
 * Manages SysUser records and also reads CustList rows. Deletion is refused while any targeted
 * user still has unexported rows, and the paged listing adds per-user counts of labelled rows over
 * total rows. Writes run in REQUIRED transactions.
 */
package com.evnevo.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.evnevo.dao.CustListDao;
import com.evnevo.dao.SysUserDao;
import com.evnevo.entity.CustList;
import com.evnevo.entity.SysUser;
import com.evnevo.res.SysUserPageBean;
import com.evnevo.service.SysUserService;
import com.evnevo.util.PageRequest;
import com.evnevo.util.PageResult;
import com.evnevo.util.PageUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysUserServiceImpl implements SysUserService {
    private static final Logger log = LoggerFactory.getLogger(SysUserServiceImpl.class);

    @Autowired
    SysUserDao sysUserDao;

    @Autowired
    CustListDao custListDao;

    @Override
    @Transactional(readOnly = true)
    public SysUser selectByName(String userName) {
        return sysUserDao.selectByName(userName);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void insert(List<SysUser> sysUserList) {
        sysUserDao.insert(sysUserList);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void update(SysUser sysUser) {
        sysUserDao.update(sysUser);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void delete(List<Long> ids) throws Exception {
        // Every id is checked before the one batch delete, so a single user with an unexported row
        // throws before anything is deleted.
        for (Long id : ids) {
            List<CustList> custLists = custListDao.selectByUserId(id);
            if (custLists != null && custLists.size() > 0) {
                long count = custLists.stream().filter(s -> s.getExportFlag() == 0).count();
                if (count > 0) {
                    throw new Exception("存在用户资料未导出，不能删除!");
                }
            }
        }
        sysUserDao.deleteById(ids);
    }

    @Override
    public PageResult selectPage(PageRequest pageRequest) {
        return PageUtil.getPageResult(pageRequest, getPageInfo(pageRequest));
    }

    private PageInfo<SysUserPageBean> getPageInfo(PageRequest pageRequest) {
        int pageNum = pageRequest.getPageNumber();
        int pageSize = pageRequest.getPageSize();
        // PageHelper pages only the next query on this thread, so startPage must come right before
        // sysUserDao.selectPage; the custListDao calls inside the loop run afterwards and are not
        // paged.
        PageHelper.startPage(pageNum, pageSize);
        List<SysUserPageBean> beans = new ArrayList<>();
        PageInfo p = new PageInfo(sysUserDao.selectPage());
        p.getList().forEach(e -> {
            SysUser sysUser = (SysUser) e;
            List<CustList> c = custListDao.selectByUserId(sysUser.getId());
            // Counts rows that have a label: a user with 5 rows, 3 of them labelled, gets dataInfo
            // "3/5", and a user with no rows gets "0/0".
            long calledCount = c.stream().filter(s -> s.getLabel() != null).count();
            beans.add(buildBean(sysUser, "" + calledCount + "/" + c.size()));
        });
        // Replaces the SysUser entities with the beans while keeping the page totals that PageInfo
        // computed from the original query.
        p.setList(beans);
        return p;
    }

    private SysUserPageBean buildBean(SysUser s, String dataInfo) {
        return new SysUserPageBean(s.getId(), s.getUserName(), s.getRealName(), s.getRoleName(), s.getPassword(), dataInfo);
    }
}
