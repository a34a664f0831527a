/*
 * Exercises the customer-list endpoints end to end: uploading an .xls file for a user, fetching a
 * user's next unlabelled row, setting a label, downloading a list as .xls and deleting it. Each
 * test seeds users and rows through the base class, calls the endpoint with an admin or user
 * token, then checks both the reply and the table. Together they pin the rules that a download
 * marks rows exported, and that deletion is refused while any row is unexported. They also check
 * that a common user reaches only his own list.
 */
package com.evnevo.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class CustListControllerTest extends ApiTestBase {

    /**
     * Always uploads with an admin token; the target owner comes from the userId form parameter,
     * not from the token. The multipart part must be named file.
     */
    private JsonNode upload(String fileName, byte[] content, long userId) throws Exception {
        MockMultipartFile file = new MockMultipartFile("file", fileName, "application/vnd.ms-excel", content);
        return call(multipart("/custList/uploadFile").file(file).param("userId", String.valueOf(userId)), adminToken());
    }

    @Test
    void uploadStoresARowPerLineInFileOrderSkippingBlankRows() throws Exception {
        long zhang = addUser("zhang", "p1");
        // Header row plus three customers. The third has an empty email, which the loop below
        // turns into a missing cell.
        String[][] lines = {{"姓名", "电话", "电子邮箱"}, {"甲", "13800000001", "a@x.cn"}, {"乙", "13800000002", "b@x.cn"}, {"丙", "13800000003", ""}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            HSSFSheet sheet = workbook.createSheet();
            for (int i = 0; i < lines.length; i++) {
                HSSFRow row = sheet.createRow(i < 3 ? i : i + 1); // 第3行空行；最后一行没有邮箱单元格
                // The loop stops at the first empty value, so the last line gets only two cells.
                for (int j = 0; j < 3 && !lines[i][j].isEmpty(); j++) {
                    row.createCell(j).setCellValue(lines[i][j]);
                }
            }
            workbook.write(out);
        }

        // The upload must skip both the header and the blank sheet row, leaving exactly three
        // stored rows.
        assertEquals("200", upload("list.xls", out.toByteArray(), zhang).get("code").asText());
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM cust_list WHERE user_id = ? ORDER BY id", zhang);
        assertEquals(3, rows.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(lines[i + 1][0], rows.get(i).get("name"));
            assertEquals(lines[i + 1][1], rows.get(i).get("phone_number"));
            // A missing email cell comes back as an empty string, not null.
            assertEquals(lines[i + 1][2], rows.get(i).get("email"));
            // index_no counts stored rows from 1 in file order, and the blank row takes no number:
            // sheet row 4 gets index 3.
            assertEquals((long) i + 1, ((Number) rows.get(i).get("index_no")).longValue());
            // New rows start unlabelled and not exported.
            assertEquals(null, rows.get(i).get("label"));
            assertEquals(0, ((Number) rows.get(i).get("export_flag")).intValue());
        }
    }

    @Test
    void uploadRefusesAFileThatIsNotXls() throws Exception {
        long zhang = addUser("zhang", "p1");
        // A .txt name with comma-separated text must give the failure reply and store nothing.
        JsonNode reply = upload("list.txt", "甲,138,a@x.cn".getBytes("UTF-8"), zhang);
        assertEquals("500", reply.get("code").asText());
        assertEquals("上传数据失败", reply.get("msg").asText());
        // Counts every row, so nothing was stored for any user.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM cust_list", Integer.class));
    }

    @Test
    void nextCustomerIsTheLoggedInUsersLowestUnlabelledRow() throws Exception {
        long zhang = addUser("zhang", "p1");
        long li = addUser("li", "p2");
        // li's row has an index as low as any, showing other users' rows are ignored. zhang's
        // index 1 is labelled, so index 2 wins over index 3.
        addRow(li, 1, null, 0);
        addRow(zhang, 3, null, 0);
        addRow(zhang, 1, 2, 0);
        addRow(zhang, 2, null, 0);
        String token = login("zhang", "p1").get("token").asText();

        // No user id is sent; the owner comes from the token.
        JsonNode next = call(get("/custList/getSingleInfo"), token).get("data");
        assertEquals(zhang, next.get("userId").asLong());
        assertEquals(2, next.get("indexNo").asLong());

        jdbc.update("UPDATE cust_list SET label = 4 WHERE user_id = ?", zhang);
        // Once every row is labelled, data is JSON null rather than absent; a missing field would
        // make get return null and fail here.
        assertTrue(call(get("/custList/getSingleInfo"), token).get("data").isNull());
    }

    @Test
    void updateSetsTheLabelOfThatRow() throws Exception {
        long zhang = addUser("zhang", "p1");
        addRow(zhang, 1, null, 0);
        addRow(zhang, 2, null, 0);
        // The row is picked by its index, not by insertion order.
        long id = jdbc.queryForObject("SELECT id FROM cust_list WHERE index_no = 1", Long.class);

        JsonNode reply = postJson("/custList/update", login("zhang", "p1").get("token").asText(), "{\"id\":" + id + ",\"label\":3}");
        assertEquals("200", reply.get("code").asText());
        // Only the targeted row changes; its sibling stays unlabelled.
        assertEquals(List.of(3), jdbc.queryForList("SELECT label FROM cust_list WHERE label IS NOT NULL", Integer.class));
        assertEquals(id, jdbc.queryForObject("SELECT id FROM cust_list WHERE label = 3", Long.class));
    }

    @Test
    void downloadSendsTheListWithLabelWordsAndMarksItExported() throws Exception {
        long zhang = addUser("zhang", "p1");
        // Inserted out of index order, with labels 0, 4 and none, so the sheet must come back
        // sorted by index_no.
        addRow(zhang, 2, 0, 0);
        addRow(zhang, 1, 4, 0);
        addRow(zhang, 3, null, 0);

        // The owner's user id goes in the id parameter. The reply is raw .xls bytes, so this
        // bypasses call().
        byte[] content = mvc.perform(get("/custList/downloadFile").param("id", String.valueOf(zhang)).header("AuthToken", adminToken()))
                .andReturn().getResponse().getContentAsByteArray();
        DataFormatter formatter = new DataFormatter();
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(content))) {
            // The sheet name and the header row are fixed: a sequence column, three contact
            // columns and five label columns.
            HSSFSheet sheet = workbook.getSheet("销售数据");
            String[] title = {"序号", "姓名", "电话", "电子邮箱", "标签1", "标签2", "标签3", "标签4", "标签5"};
            for (int j = 0; j < title.length; j++) {
                assertEquals(title[j], sheet.getRow(0).getCell(j).getStringCellValue());
            }
            // getLastRowNum is zero-based, so 3 means the header plus three data rows.
            assertEquals(3, sheet.getLastRowNum());
            // DataFormatter reads the cell as text whether it was written as a number or a string.
            assertEquals("1", formatter.formatCellValue(sheet.getRow(1).getCell(0)));
            // Index 1 carries label 4, whose word appears in the fifth label column.
            assertEquals("准客户", sheet.getRow(1).getCell(8).getStringCellValue());
            assertEquals("2", formatter.formatCellValue(sheet.getRow(2).getCell(0)));
            // Label 0 puts its word in the first label column. The row's other label cells hold a
            // single space rather than being absent.
            assertEquals("空号", sheet.getRow(2).getCell(4).getStringCellValue());
            assertEquals(" ", sheet.getRow(2).getCell(8).getStringCellValue());
            assertEquals("3", formatter.formatCellValue(sheet.getRow(3).getCell(0)));
        }
        // Downloading sets export_flag on every row of the list.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM cust_list WHERE export_flag = 0", Integer.class));
    }

    @Test
    void commonUserCanExportOnlyHisOwnListAndDeleteNoOtherList() throws Exception {
        long zhang = addUser("zhang", "p1");
        long li = addUser("li", "p2");
        addRow(zhang, 1, null, 0);
        addRow(li, 1, null, 0);
        String token = login("zhang", "p1").get("token").asText();

        // Another user's list is refused with HTTP status 403, not a JSON code, while his own
        // downloads normally.
        assertEquals(403, mvc.perform(get("/custList/downloadFile").param("id", String.valueOf(li)).header("AuthToken", token)).andReturn().getResponse().getStatus());
        assertEquals(200, mvc.perform(get("/custList/downloadFile").param("id", String.valueOf(zhang)).header("AuthToken", token)).andReturn().getResponse().getStatus());
        // The refused request marked nothing: only li's row is still unexported.
        assertEquals(List.of(li), jdbc.queryForList("SELECT user_id FROM cust_list WHERE export_flag = 0", Long.class));

        // Marks all rows exported, so the refusal below can only come from the ownership check,
        // not the export rule.
        jdbc.update("UPDATE cust_list SET export_flag = 1");
        JsonNode refused = postJson("/custList/delete", token, "{\"userId\":" + li + "}");
        assertEquals("无权限操作!", refused.get("msg").asText());
        // Both rows remain after the refusal.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM cust_list", Integer.class));
    }

    @Test
    void deleteRefusesAListNotYetExportedThenRemovesItOnceExported() throws Exception {
        long zhang = addUser("zhang", "p1");
        // One exported, labelled row and one unexported row: a single unexported row is enough to
        // block deletion.
        addRow(zhang, 1, 1, 1);
        addRow(zhang, 2, null, 0);
        String body = "{\"userId\":" + zhang + "}";

        JsonNode refused = postJson("/custList/delete", adminToken(), body);
        assertEquals("500", refused.get("code").asText());
        assertEquals("该用户资料未导出，不能删除!", refused.get("msg").asText());
        // The refusal removes nothing, not even the exported row.
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM cust_list", Integer.class));

        jdbc.update("UPDATE cust_list SET export_flag = 1");
        // With every row exported, the same request now removes the whole list.
        assertEquals("200", postJson("/custList/delete", adminToken(), body).get("code").asText());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM cust_list", Integer.class));
    }
}
