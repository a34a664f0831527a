/*
 * Holds one customer row: contact details, the owning user's id, its position in that user's list,
 * a label code and an export flag. The five-argument constructor leaves id, label and exportFlag
 * null.
 */
package com.evnevo.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CustList {
    private Long id;

    private String name;

    private String phoneNumber;

    private String email;

    private Long userId;

    private Long indexNo;

    private Integer label;

    private Integer exportFlag;

    public CustList(String name, String phoneNumber, String email, Long userId, Long indexNo) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.userId = userId;
        this.indexNo = indexNo;
    }
}
