-- Example data for README's commands; loading it again starts them afresh.
DELETE FROM module;
DELETE FROM service;
DELETE FROM contract_service;
DELETE FROM contract_module;
DROP TABLE IF EXISTS npay_service_object_1;
DELETE FROM user_user_access;
DELETE FROM user_group_member;
DELETE FROM web_request_count;
DELETE FROM contract_web_request_limit;

-- Contracts 1 and 2: module 1 (npay) with services 1 and 2, module 2 with service 3.
INSERT INTO module (id, name) VALUES (1, 'npay'), (2, 'inet');
INSERT INTO service (id, mid, title) VALUES (1, 1, 'Pay A'), (2, 1, 'Pay B'), (3, 2, 'Internet');
INSERT INTO contract_service (id, cid, sid, date1, date2, comment, emid, eid) VALUES
    (1, 1, 1, '2026-01-01', NULL, 'pay A for 1', 5, 50),
    (2, 1, 3, '2026-01-01', NULL, 'internet for 1', 0, 0),
    (3, 2, 2, '2026-02-01', '2026-12-31', 'pay B for 2', 6, 60),
    (4, 2, 1, '2026-03-01', NULL, 'pay A for 2', 7, 70),
    (5, 2, 3, '2026-03-01', NULL, 'internet for 2', 0, 0);
-- contract_service row 4 is already linked, with sid 0.
CREATE TABLE npay_service_object_1 LIKE npay_service_object;
INSERT INTO npay_service_object_1 (cid, sid, col, csid) VALUES (2, 0, 1, 4);

-- Users 7 and 8 with rights and groups.
INSERT INTO user_user_access (user_id, action_id) VALUES (7, 4), (7, 5), (8, 1);
INSERT INTO user_group_member VALUES (7, 12), (8, 10);

-- Contract 3 makes unlimited web requests; contract 1 has the configured limit.
INSERT INTO contract_web_request_limit (cid, request_limit) VALUES (3, 0);
