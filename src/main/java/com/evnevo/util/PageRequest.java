/*
 * Paging input: the requested page number and page size.
 */
package com.evnevo.util;

import lombok.Data;

@Data
public class PageRequest {
    private int pageNumber;

    private int pageSize;
}
