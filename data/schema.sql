-- The tables of the server, in MariaDB.

CREATE TABLE IF NOT EXISTS user_user_access (
    user_id INT NOT NULL,
    action_id INT NOT NULL
);

-- Column order matters: rows are inserted without a column list.
CREATE TABLE IF NOT EXISTS user_group_member (
    user_id INT NOT NULL,
    group_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS module (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS service (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    mid INT NOT NULL,
    title VARCHAR(100) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS contract_service (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cid INT NOT NULL,
    sid INT NOT NULL,
    date1 DATE,
    date2 DATE,
    comment VARCHAR(255) NOT NULL DEFAULT '',
    emid INT NOT NULL DEFAULT 0,
    eid INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS contract_module (
    cid INT NOT NULL,
    mid INT NOT NULL
);

-- The form of each npay module's table npay_service_object_<mid>; one is made per npay module:
-- CREATE TABLE npay_service_object_<mid> LIKE npay_service_object;
CREATE TABLE IF NOT EXISTS npay_service_object (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cid INT NOT NULL,
    sid INT NOT NULL,
    date1 DATE,
    date2 DATE,
    col INT NOT NULL,
    emid INT NOT NULL DEFAULT 0,
    eid INT NOT NULL DEFAULT 0,
    comment VARCHAR(255) NOT NULL DEFAULT '',
    csid INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS web_request_count (
    cid INT NOT NULL PRIMARY KEY,
    date DATE NOT NULL,
    count INT NOT NULL
);

-- A contract's own limit: 0 no limit, -1 web.max.day.request.count, otherwise its number.
CREATE TABLE IF NOT EXISTS contract_web_request_limit (
    cid INT NOT NULL PRIMARY KEY,
    request_limit INT NOT NULL
);
