/*
 * Drives the application's HTTP handlers through MockMvc, with the full Spring context running.
 * Helpers send requests with an optional AuthToken header and parse the reply as JSON. They also
 * log in for a token and insert users and customer rows straight through JDBC.
 */
package com.evnevo.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 测试基类：连接测试库 evnevo_test，每个测试前清空客户资料和非管理员用户
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/evnevo_test?createDatabaseIfNotExist=true")
@AutoConfigureMockMvc
abstract class ApiTestBase {

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    ObjectMapper mapper;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM cust_list");
        jdbc.update("DELETE FROM sys_user WHERE role_name <> 'admin'");
    }

    JsonNode call(MockHttpServletRequestBuilder request, String token) throws Exception {
        if (token != null) {
            request.header("AuthToken", token);
        }
        // The body is read as UTF-8 so Chinese messages compare correctly; binary replies such as
        // the .xls download are read through mvc directly instead.
        return mapper.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    JsonNode postJson(String url, String token, String body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON).content(body), token);
    }

    JsonNode login(String userName, String password) throws Exception {
        // Values are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        return postJson("/sysUser/login", null, "{\"userName\":\"" + userName + "\",\"password\":\"" + password + "\"}");
    }

    String adminToken() throws Exception {
        // Relies on the admin account with this password surviving clean(). The token sits at the
        // top level of the reply, beside data.
        return login("admin", "admin123").get("token").asText();
    }

    long addUser(String userName, String password) {
        // Users added here always get role common, and user_name doubles as real_name. The
        // password is stored exactly as given, which login then accepts.
        jdbc.update("INSERT INTO sys_user (user_name, real_name, role_name, password) VALUES (?, ?, 'common', ?)", userName, userName, password);
        // The id is looked up by name, so the name must be unique among the rows left after
        // clean(); queryForObject throws on two matches.
        return jdbc.queryForObject("SELECT id FROM sys_user WHERE user_name = ?", Long.class, userName);
    }

    void addRow(long userId, long indexNo, Integer label, int exportFlag) {
        // Every row gets the same fixed name, phone and email; only owner, position, label and
        // export flag vary. A null label means an unlabelled row.
        jdbc.update("INSERT INTO cust_list (name, phone_number, email, user_id, index_no, label, export_flag) VALUES ('客户', '138', 'c@x.cn', ?, ?, ?, ?)",
                userId, indexNo, label, exportFlag);
    }
}
