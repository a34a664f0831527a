/*
 * Request body carrying the ids of the users to delete in one call.
 */
package com.evnevo.req;

import java.util.List;

import lombok.Data;

@Data
public class SysUserDeleteBean {
    private List<Long> ids;
}
