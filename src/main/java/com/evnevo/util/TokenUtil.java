/*
 * Keeps logged-in users in an in-memory map keyed by random hex tokens and finds the current user
 * through the AuthToken header of the request bound to this thread; the role and ownership checks
 * build on that lookup.
 */
package com.evnevo.util;

import com.evnevo.entity.SysUser;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpirationPolicy;
import net.jodah.expiringmap.ExpiringMap;

import org.apache.commons.codec.binary.Hex;

public class TokenUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final ExpiringMap<String, SysUser> DATA = ExpiringMap.builder().
            variableExpiration().
            expirationPolicy(ExpirationPolicy.CREATED).
            build();


    public static void putToken(String token, SysUser sysUser) {
        // Each entry expires 180 seconds after it is put, counted from creation, so reading it
        // does not extend it.
        DATA.put(token, sysUser, 180L, TimeUnit.SECONDS);
    }

    public static SysUser getByToken(String token) {
        return DATA.get(token);
    }


    public static String generateToken(SysUser sysUser) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        // 16 random bytes encode to a 32-character lowercase hex token; the sysUser argument has
        // no effect on it.
        return Hex.encodeHexString(bytes);
    }

    public static String getCurrentToken() {
        return HttpContextHoler.getRequest().getHeader("AuthToken");
    }

    public static SysUser getCurrentUser() {
        return getByToken(getCurrentToken());
    }

    public static boolean isAdmin() {
        return "admin".equals(getCurrentUser().getRoleName());
    }

    public static boolean isAdminOrSelf(Long userId) {
        return isAdmin() || getCurrentUser().getId().equals(userId);
    }
}
