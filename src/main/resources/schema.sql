CREATE TABLE IF NOT EXISTS sys_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_name VARCHAR(64) NOT NULL,
    real_name VARCHAR(64),
    role_name VARCHAR(32),
    password VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS cust_list (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    phone_number VARCHAR(64),
    email VARCHAR(128),
    user_id BIGINT,
    index_no BIGINT,
    label INT,
    export_flag INT NOT NULL DEFAULT 0
);

INSERT IGNORE INTO sys_user (id, user_name, real_name, role_name, password) VALUES (1, 'admin', '管理员', 'admin', 'admin123');
