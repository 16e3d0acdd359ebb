-- A drug library module database (LibraryDatabase, module "library") for drug-to-drug comparison.
-- Same schema as calc.sql (dao/LibraryDatabase.java); documents carry the global ids of the
-- interact.sql generics (Warfarin 6103, Ibuprofen 6107).
CREATE TABLE version (version_id INTEGER NOT NULL, laststatement_id INTEGER NOT NULL DEFAULT 0);
INSERT INTO version VALUES (1, 0);
CREATE TABLE view (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE viewfield (id INTEGER PRIMARY KEY, view_id INTEGER NOT NULL, fieldtype_id INTEGER NOT NULL, label TEXT NOT NULL, sequence INTEGER NOT NULL);
CREATE TABLE chapter (id INTEGER PRIMARY KEY, view_id INTEGER NOT NULL, name TEXT);
CREATE TABLE document (id INTEGER PRIMARY KEY, globalid INTEGER, title TEXT NOT NULL, chapter_id INTEGER NOT NULL);
CREATE TABLE field (id INTEGER PRIMARY KEY, document_id INTEGER NOT NULL, fieldtype_id INTEGER NOT NULL, content TEXT);
CREATE INDEX field_document ON field (document_id, fieldtype_id);
CREATE TABLE indextype (id INTEGER PRIMARY KEY, name TEXT NOT NULL, is_category INTEGER NOT NULL DEFAULT 0);
CREATE TABLE indexitem (id INTEGER PRIMARY KEY, indextype_id INTEGER NOT NULL, name TEXT NOT NULL, section TEXT NOT NULL);
CREATE TABLE indexitem_document (indexitem_id INTEGER NOT NULL, document_id INTEGER NOT NULL);
CREATE TABLE platformcss (platform TEXT NOT NULL, data TEXT NOT NULL);
CREATE TABLE media (filename TEXT PRIMARY KEY, data BLOB);
INSERT INTO view VALUES (1, 'Drug');
INSERT INTO viewfield VALUES (1, 1, 14, 'Title', 0);
INSERT INTO viewfield VALUES (2, 1, 100, 'Adult Dosing', 1);
INSERT INTO viewfield VALUES (3, 1, 101, 'Pregnancy Risk Factor', 2);
INSERT INTO chapter VALUES (1, 1, 'Drugs');
INSERT INTO platformcss VALUES ('android', '.title{font-weight:bold}');
INSERT INTO document VALUES (1, 6103, 'Warfarin', 1);
INSERT INTO field VALUES (1, 1, 14, 'Warfarin');
INSERT INTO field VALUES (2, 1, 100, '<p>2 to 5 mg once daily; adjust to the INR.</p>');
INSERT INTO field VALUES (3, 1, 101, '<p>X</p>');
INSERT INTO document VALUES (2, 6107, 'Ibuprofen', 1);
INSERT INTO field VALUES (4, 2, 14, 'Ibuprofen');
INSERT INTO field VALUES (5, 2, 100, '<p>200 to 400 mg every 4 to 6 hours as needed.</p>');
INSERT INTO field VALUES (6, 2, 101, '<p>C/D</p>');
INSERT INTO indextype VALUES (1, 'All Drugs', 0);
INSERT INTO indexitem VALUES (1, 1, 'Warfarin', 'W');
INSERT INTO indexitem_document VALUES (1, 1);
INSERT INTO indexitem VALUES (2, 1, 'Ibuprofen', 'I');
INSERT INTO indexitem_document VALUES (2, 2);
