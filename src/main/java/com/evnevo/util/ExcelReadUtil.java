/*
 * Turns an uploaded .xls spreadsheet into rows of strings. getExcel opens the workbook and returns
 * null when the extension is not .xls or reading fails; analyzeExcel reads the first sheet below
 * its header row. readFile chains the two and returns an empty list when no workbook opens.
 */
package com.evnevo.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class ExcelReadUtil {
    private static final Logger log = LoggerFactory.getLogger(ExcelReadUtil.class);

    public static List<List<String>> readFile(MultipartFile multipartFile) {
        List<List<String>> list = new ArrayList<>();
        Workbook wb = null;
        //获取wordBook
        if ((wb = getExcel(multipartFile)) != null) {
            return analyzeExcel(wb);
        }
        return list;
    }


    /**
     * 获取WorkBook
     */
    public static Workbook getExcel(MultipartFile multipartFile) {
        HSSFWorkbook workbook = null;
        //获取文件名
        String fileName = multipartFile.getOriginalFilename();
        //取出后缀名 ==> xlsx或者xls
        String fileType = fileName.substring(fileName.lastIndexOf("."));
        try (InputStream is = multipartFile.getInputStream()) {
            //创建workbook对象
            if (".xls".equals(fileType)) {
                workbook = new HSSFWorkbook(is);
            } else {
                log.error("{}格式不正确", fileName);
            }
        } catch (Exception e) {
            log.error("{}", e);
        }
        return workbook;
    }

    public static List<List<String>> analyzeExcel(Workbook wb) {
        List<List<String>> list = new ArrayList<>();
        //获取Sheet对象
        Sheet sheet = wb.getSheetAt(0);
        //获取行数
        int rowNum = sheet.getLastRowNum();
        List<String> rowData = null;
        for (int i = 1; i <= rowNum; i++) { //第0行是表头
            rowData = new ArrayList<>();
            Row row = sheet.getRow(i);
            if (row == null) { //跳过空行
                continue;
            }
            //获取列数
            int colNum = row.getLastCellNum();
            for (int j = 0; j < colNum; j++) {
                Cell cell = row.getCell(j);
                if (cell == null) {
                    rowData.add("");
                } else {
                    // Forcing the string type makes numeric and other cells read as text, so every
                    // column comes back as a String.
                    cell.setCellType(CellType.STRING);
                    rowData.add(cell.getStringCellValue());
                }
            }
            list.add(rowData);
        }
        return list;
    }
}
