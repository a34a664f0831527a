/*
 * Exercises the user endpoints end to end: login, the token check on handlers that need a login,
 * and paged listing with each user's labelled-row count. It also covers adding, partly updating
 * and bulk deleting users. Tests seed data through the base class and compare reply codes,
 * messages and stored rows. Failures reply with code 500 and a message; a missing or unknown token
 * replies with code 999.
 */
package com.evnevo.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SysUserControllerTest extends ApiTestBase {

    @Test
    void loginGivesUserAndTokenAndRefusesUnknownNameOrWrongPassword() throws Exception {
        // A good login returns the user under data and the token at the top level.
        JsonNode ok = login("admin", "admin123");
        assertEquals("200", ok.get("code").asText());
        assertEquals("admin", ok.get("data").get("roleName").asText());
        assertEquals(32, ok.get("token").asText().length());

        // An unknown name and a wrong password give different messages under the same code.
        JsonNode unknown = login("nobody", "admin123");
        assertEquals("500", unknown.get("code").asText());
        assertEquals("该用户不存在", unknown.get("msg").asText());

        JsonNode wrong = login("admin", "wrong");
        assertEquals("500", wrong.get("code").asText());
        assertEquals("用户名或密码错误!", wrong.get("msg").asText());

        // A body with no password field is answered as a wrong password.
        JsonNode noPassword = postJson("/sysUser/login", null, "{\"userName\":\"admin\"}");
        assertEquals("用户名或密码错误!", noPassword.get("msg").asText());
    }

    @Test
    void needLoginHandlersRefuseMissingOrUnknownToken() throws Exception {
        // No header and an unrecognised header value share code 999 but give different messages.
        JsonNode missing = call(get("/sysUser/list"), null);
        assertEquals("999", missing.get("code").asText());
        assertEquals("未登录，请登录!", missing.get("msg").asText());

        // Uses a customer-list handler, so the token check holds outside the user endpoints too.
        JsonNode unknown = postJson("/custList/update", "made-up", "{\"id\":1,\"label\":1}");
        assertEquals("999", unknown.get("code").asText());
        assertEquals("token已失效，请登录!", unknown.get("msg").asText());
    }

    @Test
    void listPagesUsersWithLabelledCount() throws Exception {
        long zhang = addUser("zhang", "p1");
        addUser("li", "p2");
        // Only one of zhang's three rows is labelled, which gives 1/3.
        addRow(zhang, 1, 3, 0);
        addRow(zhang, 2, null, 0);
        addRow(zhang, 3, null, 0);

        // Three users (admin, zhang, li) at page size 2 give two pages, and page 1 holds the first
        // two.
        JsonNode page = call(get("/sysUser/list").param("pageNumber", "1").param("pageSize", "2"), adminToken()).get("data");
        assertEquals(1, page.get("pageNum").asInt());
        assertEquals(2, page.get("pageSize").asInt());
        assertEquals(3, page.get("totalSize").asInt());
        assertEquals(2, page.get("totalPages").asInt());
        assertEquals(2, page.get("content").size());
        // The admin comes first and shows 0/0, since it owns no rows; dataInfo reads labelled
        // count over total.
        assertEquals("admin", page.get("content").get(0).get("userName").asText());
        assertEquals("0/0", page.get("content").get(0).get("dataInfo").asText());
        assertEquals("1/3", page.get("content").get(1).get("dataInfo").asText());
    }

    @Test
    void addStoresCommonUserWhoCanLogIn() throws Exception {
        // No role is sent, yet the stored user comes out as common.
        JsonNode added = postJson("/sysUser/add", adminToken(), "{\"userName\":\"wang\",\"realName\":\"王五\",\"password\":\"p3\"}");
        assertEquals("200", added.get("code").asText());

        JsonNode login = login("wang", "p3");
        assertEquals("200", login.get("code").asText());
        assertEquals("common", login.get("data").get("roleName").asText());
        assertEquals("王五", login.get("data").get("realName").asText());
    }

    @Test
    void updateStoresFieldsSentAndKeepsTheRest() throws Exception {
        long id = addUser("zhao", "p4");
        // Only realName is sent; omitted fields, the password included, must keep their stored
        // values.
        postJson("/sysUser/update", adminToken(), "{\"id\":" + id + ",\"realName\":\"赵六\"}");

        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM sys_user WHERE id = ?", id);
        assertEquals("赵六", row.get("real_name"));
        assertEquals("zhao", row.get("user_name"));
        assertEquals("p4", row.get("password"));
    }

    @Test
    void commonUserMayNotManageUsers() throws Exception {
        addUser("zhang", "p1");
        // Targets the admin row, which this test takes to have id 1.
        JsonNode refused = postJson("/sysUser/update", login("zhang", "p1").get("token").asText(), "{\"id\":1,\"password\":\"p9\"}");
        assertEquals("500", refused.get("code").asText());
        assertEquals("无权限操作!", refused.get("msg").asText());
        // The admin password is unchanged after the refusal.
        assertEquals("admin123", jdbc.queryForObject("SELECT password FROM sys_user WHERE id = 1", String.class));
    }

    @Test
    void deleteRefusesAndRemovesNoneWhileAnyListIsNotExportedThenRemovesThem() throws Exception {
        long zhang = addUser("zhang", "p1");
        long li = addUser("li", "p2");
        // zhang's list is exported and li's is not, so li alone blocks the batch.
        addRow(zhang, 1, 0, 1);
        addRow(li, 1, null, 0);
        String body = "{\"ids\":[" + zhang + "," + li + "]}";

        JsonNode refused = postJson("/sysUser/delete", adminToken(), body);
        assertEquals("500", refused.get("code").asText());
        assertEquals("存在用户资料未导出，不能删除!", refused.get("msg").asText());
        // All three users remain: the refusal is all or nothing, so zhang is not removed either.
        assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM sys_user", Integer.class));

        jdbc.update("UPDATE cust_list SET export_flag = 1");
        assertEquals("200", postJson("/sysUser/delete", adminToken(), body).get("code").asText());
        // Once everything is exported both users go, leaving only the admin.
        assertEquals(List.of("admin"), jdbc.queryForList("SELECT user_name FROM sys_user", String.class));
    }
}
