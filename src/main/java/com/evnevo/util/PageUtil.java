/*
 * Copies PageHelper's paging figures and row list into the app's own PageResult shape.
 */
package com.evnevo.util;

import com.github.pagehelper.PageInfo;

public class PageUtil {

    /**
     * 将分页信息封装到统一的接口
     */
    public static PageResult getPageResult(PageRequest pageRequest, PageInfo<?> pageInfo) {
        PageResult pageResult = new PageResult();
        pageResult.setPageNum(pageInfo.getPageNum());
        pageResult.setPageSize(pageInfo.getPageSize());
        // getTotal counts rows across all pages and getPages counts pages, so 3 rows at size 2
        // give 3 and 2.
        pageResult.setTotalSize(pageInfo.getTotal());
        pageResult.setTotalPages(pageInfo.getPages());
        pageResult.setContent(pageInfo.getList());
        return pageResult;
    }
}
