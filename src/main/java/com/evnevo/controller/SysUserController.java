/*
 * User management plus login. login is exempt from the token check. When the submitted name and
 * password match the stored user, it issues a token through TokenUtil and returns it with the user
 * record. Every other handler needs an admin token through NeedLogin(admin = true). Results follow
 * the code/msg map convention, with 500 on failure.
 */
package com.evnevo.controller;

import com.evnevo.annotation.NeedLogin;
import com.evnevo.entity.SysUser;
import com.evnevo.req.SysUserDeleteBean;
import com.evnevo.service.SysUserService;
import com.evnevo.util.PageRequest;
import com.evnevo.util.TokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sysUser")
@CrossOrigin
public class SysUserController {

    private static final Logger log = LoggerFactory.getLogger(SysUserController.class);

    @Autowired
    SysUserService sysUserService;

    /**
     * 判断登陆
     * @param user
     * @return
     */
    @PostMapping(value = "/login")
    @NeedLogin(login = false)
    public Map login(@RequestBody SysUser user){
        Map<String,Object> obj = new HashMap<>();
        obj.put("msg","success");
        obj.put("code","200");
        // The lookup is by name only, so an unknown user gets a different message than a wrong
        // password.
        SysUser sysUser = sysUserService.selectByName(user.getUserName());
        if(sysUser==null) {
            obj.put("msg","该用户不存在");
            obj.put("code","500");
            return obj;
        }else if (user.getPassword() == null || !user.getPassword().equals(sysUser.getPassword())){
            obj.put("msg","用户名或密码错误!");
            obj.put("code","500");
            return obj;
        }
        obj.put("data",sysUser);
        // The token is stored with putToken before it is returned; AuthAspect later resolves the
        // AuthToken header through getByToken.
        String token = TokenUtil.generateToken(sysUser);
        TokenUtil.putToken(token,sysUser);
        obj.put("token",token);
        return obj;
    }

    /**
     * 分页获取用户信息
     * @param pageRequest
     * @return
     */
    @GetMapping(value = "/list")
    @NeedLogin(admin = true)
    public Map list(PageRequest pageRequest){
        Map<String,Object> obj = new HashMap<>();
        obj.put("msg","success");
        obj.put("code","200");
        try {
            // PageRequest has no RequestBody, so Spring binds it from query parameters; selectPage
            // does the paging.
            obj.put("data",sysUserService.selectPage(pageRequest));
        } catch (Exception e) {
            log.error("{}",e);
            obj.put("msg","查询失败");
            obj.put("code","500");
        }
        return obj;
    }

    /**
     * 新增用户信息
     * @param user
     * @return
     */
    @PostMapping(value = "/add")
    @NeedLogin(admin = true)
    public Map addUser(@RequestBody SysUser user){
        Map<String,Object> obj = new HashMap<>();
        // Every added user gets role common, overriding any role sent in the request body.
        user.setRoleName("common");
        obj.put("msg","success");
        obj.put("code","200");
        try {
            // The service insert takes a list, so the single user is wrapped in a one-element
            // anonymous ArrayList built by an initializer block.
            this.sysUserService.insert(new ArrayList<SysUser>(){{this.add(user);}});
        } catch (Exception e) {
            log.error("{}",e);
            obj.put("msg","新增失败");
            obj.put("code","500");
        }
        return obj;
    }

    /**
     * 更新用户信息
     * @param user
     * @return
     */
    @PostMapping(value = "/update")
    @NeedLogin(admin = true)
    public Map updateUser(@RequestBody SysUser user){
        Map<String,Object> obj = new HashMap<>();
        obj.put("msg","success");
        obj.put("code","200");
        try {
            this.sysUserService.update(user);
        } catch (Exception e) {
            log.error("{}",e);
            obj.put("msg","更新失败");
            obj.put("code","500");
        }
        return obj;
    }

    /**
     * 根据id批量删除
     * @param deleteBean
     * @return
     */
    @PostMapping(value = "/delete")
    @NeedLogin(admin = true)
    public Map deleteUser(@RequestBody SysUserDeleteBean deleteBean){
        Map<String,Object> obj = new HashMap<>();
        obj.put("msg","success");
        obj.put("code","200");
        try {
            // All ids in getIds go to one delete call; on failure the exception message itself is
            // returned.
            this.sysUserService.delete(deleteBean.getIds());
        } catch (Exception e) {
            log.error("{}",e);
            obj.put("msg",e.getMessage());
            obj.put("code","500");
        }
        return obj;
    }
}
