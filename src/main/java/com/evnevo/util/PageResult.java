/*
 * Paging output: current page, page size, total row count, page count and that page's rows.
 */
package com.evnevo.util;

import java.util.List;

import lombok.Data;

@Data
public class PageResult {
    private int pageNum;

    private int pageSize;

    private long totalSize;

    private int totalPages;

    private List<?> content;
}
