-- Sample Drug Handbook: a library book database (LibraryDatabase, module "library", product
-- 310, code handbook). Tables and columns read from dao/LibraryDatabase.java (its provider queries and
-- the DocumentDatabase_* / Database_* queries in res/values). Documents reuse the stand-in's drug
-- global ids (ldrugs dataset, Trissel's). Index 1 lists generic names, index 2 pharmacologic
-- categories; each index item names its documents through indexitem_document.
CREATE TABLE version (version_id INTEGER NOT NULL, laststatement_id INTEGER NOT NULL DEFAULT 0);
INSERT INTO version VALUES (1, 0);
CREATE TABLE view (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE viewfield (id INTEGER PRIMARY KEY, view_id INTEGER NOT NULL, fieldtype_id INTEGER NOT NULL, label TEXT NOT NULL, sequence INTEGER NOT NULL);
CREATE TABLE chapter (id INTEGER PRIMARY KEY, view_id INTEGER NOT NULL, name TEXT);
CREATE TABLE document (id INTEGER PRIMARY KEY, globalid INTEGER, title TEXT NOT NULL, chapter_id INTEGER NOT NULL);
CREATE TABLE field (id INTEGER PRIMARY KEY, document_id INTEGER NOT NULL, fieldtype_id INTEGER NOT NULL, content TEXT);
CREATE TABLE indextype (id INTEGER PRIMARY KEY, name TEXT NOT NULL, is_category INTEGER NOT NULL DEFAULT 0);
CREATE TABLE indexitem (id INTEGER PRIMARY KEY, indextype_id INTEGER NOT NULL, name TEXT NOT NULL, section TEXT NOT NULL);
CREATE TABLE indexitem_document (indexitem_id INTEGER NOT NULL, document_id INTEGER NOT NULL);
CREATE TABLE media (filename TEXT PRIMARY KEY, data BLOB);
CREATE TABLE platformcss (platform TEXT NOT NULL, data TEXT NOT NULL);
INSERT INTO platformcss VALUES ('android', '.title{font-weight:bold}');
INSERT INTO view VALUES (1, 'Monograph');
INSERT INTO viewfield VALUES (1, 1, 14, 'Title', 0);
INSERT INTO viewfield VALUES (2, 1, 20, 'Use', 1);
INSERT INTO viewfield VALUES (3, 1, 21, 'Dosing: Adult', 2);
INSERT INTO viewfield VALUES (4, 1, 22, 'Adverse Reactions', 3);
INSERT INTO chapter VALUES (1, 1, 'Monographs');
INSERT INTO document VALUES (1, 6101, 'Acetaminophen', 1);
INSERT INTO field VALUES (1, 1, 14, 'Acetaminophen');
INSERT INTO field VALUES (2, 1, 20, 'Mild to moderate pain; fever.');
INSERT INTO field VALUES (3, 1, 21, 'Oral: 325 to 650 mg every 4 to 6 hours; maximum 4 g/day.');
INSERT INTO field VALUES (4, 1, 22, 'Hepatotoxicity with overdose.');
INSERT INTO document VALUES (2, 6102, 'Amoxicillin', 1);
INSERT INTO field VALUES (5, 2, 14, 'Amoxicillin');
INSERT INTO field VALUES (6, 2, 20, 'Infections caused by susceptible organisms.');
INSERT INTO field VALUES (7, 2, 21, 'Oral: 500 mg every 8 hours.');
INSERT INTO document VALUES (3, 6103, 'Warfarin', 1);
INSERT INTO field VALUES (8, 3, 14, 'Warfarin');
INSERT INTO field VALUES (9, 3, 20, 'Prophylaxis and treatment of venous thromboembolism.');
INSERT INTO field VALUES (10, 3, 21, 'Oral: 2 to 5 mg once daily, adjusted to the INR.');
INSERT INTO field VALUES (11, 3, 22, 'Bleeding.');
INSERT INTO document VALUES (4, 6107, 'Ibuprofen', 1);
INSERT INTO field VALUES (12, 4, 14, 'Ibuprofen');
INSERT INTO field VALUES (13, 4, 20, 'Inflammatory diseases; mild to moderate pain; fever.');
INSERT INTO field VALUES (14, 4, 21, 'Oral: 200 to 400 mg every 4 to 6 hours.');
INSERT INTO field VALUES (15, 4, 22, 'Dyspepsia; gastrointestinal bleeding.');
INSERT INTO indextype VALUES (1, 'Generic Names', 0), (2, 'Pharmacologic Category', 1);
INSERT INTO indexitem VALUES (1, 1, 'Acetaminophen', 'A'), (2, 1, 'Amoxicillin', 'A'), (3, 1, 'Ibuprofen', 'I'), (4, 1, 'Warfarin', 'W');
INSERT INTO indexitem VALUES (11, 2, 'Analgesic, Nonopioid', 'A'), (12, 2, 'Anticoagulant, Vitamin K Antagonist', 'A'), (13, 2, 'Antibiotic, Penicillin', 'A'), (14, 2, 'Nonsteroidal Anti-inflammatory Drug (NSAID)', 'N');
INSERT INTO indexitem_document VALUES (1, 1), (2, 2), (3, 4), (4, 3);
INSERT INTO indexitem_document VALUES (11, 1), (11, 4), (12, 3), (13, 2), (14, 4);
