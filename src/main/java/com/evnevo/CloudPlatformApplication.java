/*
 * Boots the Spring application and registers the MyBatis mapper interfaces under the
 * com.evnevo.dao package as beans.
 */
package com.evnevo;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan(basePackages = "com.evnevo.dao")
public class CloudPlatformApplication {

	public static void main(String[] args) {
		SpringApplication.run(CloudPlatformApplication.class, args);
	}
}
