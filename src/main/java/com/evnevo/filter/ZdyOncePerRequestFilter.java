/*
 * Binds each request and its response to the handling thread through HttpContextHoler while the
 * rest of the chain runs, so downstream code such as TokenUtil can read headers without being
 * passed the request.
 */
package com.evnevo.filter;

import com.evnevo.util.HttpContextHoler;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Configuration
public class ZdyOncePerRequestFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws ServletException, IOException {
        HttpContextHoler.setRequest(httpServletRequest);
        HttpContextHoler.setResponse(httpServletResponse);
        try {
            filterChain.doFilter(httpServletRequest, httpServletResponse);
        } finally {
            // Runs even when the chain throws, so a pooled thread does not carry this request into
            // the next one.
            HttpContextHoler.clear();
        }
    }
}
