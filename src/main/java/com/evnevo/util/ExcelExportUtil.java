/*
 * Writes a one-sheet .xls workbook to a stream: a header row from the column names, then one row
 * per data array beneath it. Numbers become numeric cells, other non-null values become their
 * toString text, and a null leaves that cell absent.
 */
package com.evnevo.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelExportUtil {
    //sheet名称
    private String title;
    //表头
    private String[] rowName;
    //数据行
    private List<Object[]> dataList;

    public ExcelExportUtil(String title, String[] rowName, List<Object[]> dataList) {
        this.title = title;
        this.rowName = rowName;
        this.dataList = dataList;
    }

    /**
     * 导出xls到输出流
     */
    public void export(OutputStream out) throws IOException {
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            HSSFSheet sheet = workbook.createSheet(title);
            HSSFRow head = sheet.createRow(0);
            for (int i = 0; i < rowName.length; i++) {
                head.createCell(i).setCellValue(rowName[i]);
            }
            for (int i = 0; i < dataList.size(); i++) {
                // Data rows start at index 1 because row 0 is the header, so dataList entry 0
                // lands on sheet row 1.
                HSSFRow row = sheet.createRow(i + 1);
                Object[] data = dataList.get(i);
                for (int j = 0; j < data.length; j++) {
                    // Every Number is stored as a double, so a Long 3 becomes the numeric cell
                    // 3.0, which a formatter shows as 3.
                    if (data[j] instanceof Number) {
                        row.createCell(j).setCellValue(((Number) data[j]).doubleValue());
                    } else if (data[j] != null) {
                        row.createCell(j).setCellValue(data[j].toString());
                    }
                }
            }
            workbook.write(out);
        }
    }
}
