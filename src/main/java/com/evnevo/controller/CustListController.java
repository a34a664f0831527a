/*
 * REST endpoints for a per-user customer list: import from an uploaded spreadsheet, update,
 * delete, export to an .xls download, and a query for the current maximum index number. Every
 * handler carries NeedLogin, so AuthAspect validates the token first. Upload, delete and download
 * also check TokenUtil.isAdminOrSelf against the target userId. Results are maps whose code is
 * "200" on success and "500" on failure, except downloadFile, which streams the workbook to the
 * response.
 */
package com.evnevo.controller;

import com.evnevo.annotation.NeedLogin;
import com.evnevo.entity.CustList;
import com.evnevo.service.CustListService;
import com.evnevo.util.ExcelExportUtil;
import com.evnevo.util.ExcelReadUtil;
import com.evnevo.util.TokenUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/custList")
@CrossOrigin
public class CustListController {

    private static final Logger log = LoggerFactory.getLogger(CustListController.class);

    @Autowired
    private CustListService listService;


    /**
     * 获取当前最大的序号
     * @return
     */
    @GetMapping(value = "/getSingleInfo")
    @NeedLogin
    public Map getNext(){
        // Starts as success; the catch block overwrites code and msg, so a failed call returns no
        // data key.
        Map<String,Object> obj = new HashMap<>();
        obj.put("msg","success");
        obj.put("code","200");
        try {
            obj.put("data",this.listService.selectMaxIndexNo());
        } catch (Exception e) {
            log.error("{}",e);
            obj.put("msg","查询失败");
            obj.put("code","500");
        }
        return obj;
    }

    /**
     * 更新记录
     * @param custList
     * @return
     */
    @PostMapping(value = "/update")
    @NeedLogin
    public Map update(@RequestBody CustList custList){
        Map<String,Object> obj = new HashMap<>();
        obj.put("msg","success");
        obj.put("code","200");
        try {
            this.listService.update(custList);
        } catch (Exception e) {
            log.error("{}",e);
            obj.put("msg","更新失败");
            obj.put("code","500");
        }
        return obj;
    }

    /**
     * 实现excel文件上传
     * @param multipartFile
     * @param userId
     * @return
     */
    @PostMapping(value = "/uploadFile")
    @NeedLogin
    public Map uploadFile(@RequestParam("file")MultipartFile multipartFile, @RequestParam("userId")Long userId){
        Map<String,Object> obj = new HashMap<>();
        obj.put("msg","success");
        obj.put("code","200");
        // Ownership is checked before the file is parsed, and userId becomes the owner of every
        // imported row.
        if (!TokenUtil.isAdminOrSelf(userId)) {
            obj.put("msg","无权限操作!");
            obj.put("code","500");
            return obj;
        }
        try {
            // Each inner list is one spreadsheet row of cell strings; any read or insert exception
            // lands in the catch below.
            List<List<String>> list = ExcelReadUtil.readFile(multipartFile);
            this.listService.insert(buildCustList(list,userId));
        }catch (Exception e){
            log.error("{}",e);
            obj.put("msg","上传数据失败");
            obj.put("code","500");
        }
        return obj;
    }

    /**
     * 删除指定用户id的list
     * @param custList
     * @return
     */
    @PostMapping(value = "/delete")
    @NeedLogin
    public Map delete(@RequestBody CustList custList){
        Map<String,Object> obj = new HashMap<>();
        obj.put("msg","success");
        obj.put("code","200");
        // custList is used only for its userId, and every record owned by that user is deleted,
        // not one record.
        if (!TokenUtil.isAdminOrSelf(custList.getUserId())) {
            obj.put("msg","无权限操作!");
            obj.put("code","500");
            return obj;
        }
        try {
            this.listService.delete(custList.getUserId());
        } catch (Exception e) {
            log.error("{}",e);
            // Unlike the other handlers, this one returns the exception's own message to the
            // client.
            obj.put("msg", e.getMessage());
            obj.put("code","500");
        }
        return obj;
    }

    /**
     * 实现excel文件下载
     * @param response
     * @param userId
     */
    @GetMapping(value = "/downloadFile")
    @NeedLogin
    public void downloadFile(HttpServletResponse response, @RequestParam("id")Long userId){

        // Refusal is a bare 403 with no body, because this handler writes a file instead of
        // returning a map.
        if (!TokenUtil.isAdminOrSelf(userId)) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        //直接把输出流写到客户端
        String fileName = "Excel-" + String.valueOf(System.currentTimeMillis()).substring(4, 13) + ".xls";
        //注意filename设置的属性值需要用双引号引起来，不用双引号的话，如果文件名有空格会造成无法解析的后果
        String headStr = "attachment; filename=\"" + fileName + "\"";
        // fileName keeps digits 4 to 12 of the 13-digit millisecond clock, so 1700000123456 gives
        // Excel-000123456.xls.
        List<CustList> list = this.listService.getByUserId(userId);
        // Nine headers, matching the nine cells buildCustData fills: index, name, phone, email and
        // five label columns.
        String[] title ={"序号","姓名","电话","电子邮箱","标签1","标签2","标签3","标签4","标签5"};
        ExcelExportUtil excelExportUtil = new ExcelExportUtil("销售数据",title,buildCustData(list));
        OutputStream out = null;
        try {
            // reset() discards any buffered data, status and headers, so encoding, content type
            // and disposition are set only after it.
            out = response.getOutputStream();
            response.reset();
            response.setCharacterEncoding("utf-8");
            response.setContentType("application/vnd.ms-excel;charset=utf-8");
            response.setHeader("Content-Disposition", headStr);
            excelExportUtil.export(out);
            //导出成功后批量更新当前id下的导出标记
            CustList custList = new CustList();
            // The user's rows are flagged as exported only if export returned without throwing;
            // otherwise the exception is just logged.
            custList.setExportFlag(1);
            custList.setUserId(userId);
            this.listService.updateExportFlag(custList);
        } catch (Exception e) {
            log.error("{}",e);
        }
    }

    /**
     * 集合转换
     * @param list
     * @param userId
     * @return
     */
    private List<CustList> buildCustList(List<List<String>> list , Long userId){
        // indexNo restarts at 1 on every upload, so rows are numbered 1, 2, 3 in file order,
        // whatever numbers are already stored.
        List<CustList> custLists = new ArrayList<>();
        Long indexNo = 1L;
        for (List<String> row : list){
            // An empty row throws IndexOutOfBoundsException here, which uploadFile reports as
            // 上传数据失败. A one-cell row gets empty phone and email strings.
            String name = row.get(0);
            String phoneNumber = row.size() > 1 ? row.get(1) : "";
            String email = row.size() > 2 ? row.get(2) : "";
            CustList custList = new CustList(name,phoneNumber,email,userId,indexNo++);
            custLists.add(custList);
        }
        return custLists;
    }

    private List<Object[]> buildCustData(List<CustList> custList){
        List<Object[]> objects = new ArrayList<>();
        for (CustList cust : custList) {
            List<Object> row = new ArrayList<>(9);
            row.add(0, cust.getIndexNo());
            row.add(1, cust.getName());
            row.add(2, cust.getPhoneNumber());
            row.add(3, cust.getEmail());
            // Labels 0 to 4 put their text in columns 4 to 8 respectively, with blanks elsewhere;
            // for example, label 2 puts 未接 in column 6. A null label, or one outside 0 to 4,
            // leaves only four cells, so the label columns stay empty.
            if(cust.getLabel()!=null){
                if(cust.getLabel()==0){
                    row.add(4, "空号");
                    row.add(5, " ");
                    row.add(6, " ");
                    row.add(7, " ");
                    row.add(8, " ");
                } else if(cust.getLabel()==1){
                    row.add(4, " ");
                    row.add(5, "停机");
                    row.add(6, " ");
                    row.add(7, " ");
                    row.add(8, " ");
                } else if(cust.getLabel()==2){
                    row.add(4, " ");
                    row.add(5, " ");
                    row.add(6, "未接");
                    row.add(7, " ");
                    row.add(8, " ");
                } else if(cust.getLabel()==3){
                    row.add(4, " ");
                    row.add(5, " ");
                    row.add(6, " ");
                    row.add(7, "加微信");
                    row.add(8, " ");
                } else if(cust.getLabel()==4){
                    row.add(4," ");
                    row.add(5," ");
                    row.add(6," ");
                    row.add(7," ");
                    row.add(8,"准客户");
                }
            }
            // Each row becomes an Object array of four or nine cells for ExcelExportUtil.
            objects.add(row.toArray(new Object[row.size()]));
        }
        return objects;
    }
}
