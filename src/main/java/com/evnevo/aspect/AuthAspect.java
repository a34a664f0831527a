/*
 * Runs around every handler method carrying GetMapping, PostMapping or RequestMapping and enforces
 * that method's NeedLogin settings before the handler runs. The token is taken from the AuthToken
 * request header of the current request. A blank token, a token that TokenUtil.getByToken cannot
 * resolve, or a non-admin caller on an admin-only method stops the call. In that case the handler
 * never runs, and a code/msg map is returned in place of its result.
 */
package com.evnevo.aspect;

import com.evnevo.annotation.NeedLogin;
import com.evnevo.util.HttpContextHoler;
import com.evnevo.util.TokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class AuthAspect {

    private static final Logger log = LoggerFactory.getLogger(AuthAspect.class);

    /**
     * Matches only methods that carry one of these annotations themselves; a RequestMapping placed
     * on the class alone does not make its methods match.
     */
    @Pointcut(value = "@annotation(org.springframework.web.bind.annotation.GetMapping)||@annotation(org.springframework.web.bind.annotation.PostMapping)||@annotation(org.springframework.web.bind.annotation.RequestMapping)")
    public void pointCut(){

    }

    @Around(value = "pointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable{
        Map obj = new HashMap<String, String>();
        MethodSignature methodSignature = (MethodSignature)point.getSignature();
        NeedLogin needLogin = methodSignature.getMethod().getAnnotation(NeedLogin.class);
        // Methods without NeedLogin, or with login = false, go straight to proceed; admin is
        // checked only when login is true.
        if (needLogin!=null){
            if (needLogin.login()){
                String token = HttpContextHoler.getRequest().getHeader("AuthToken");
                if (StringUtils.isBlank(token)){
                    // Code 999 marks both login failures, so the client can tell them apart from
                    // the 500 permission refusal below.
                    obj.put("code","999");
                    obj.put("msg","未登录，请登录!");
                    return obj;
                }else if (TokenUtil.getByToken(token)==null){
                    obj.put("code","999");
                    obj.put("msg","token已失效，请登录!");
                    return obj;
                }else if (needLogin.admin() && !TokenUtil.isAdmin()){
                    obj.put("code","500");
                    obj.put("msg","无权限操作!");
                    return obj;
                }
            }
        }
        // Reached when no check stopped the call; the handler's own return value is passed back
        // unchanged.
        return point.proceed() ;
    }
}
