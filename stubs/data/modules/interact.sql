-- Lexi-Interact module database (InteractDatabase). Tables and columns read from the inline
-- queries of dao/InteractDatabase.java (item, generic, category, category_generic_xref, monograph,
-- the exception cross references, severity, onset, reliability) and from the columns its code
-- reads from the resource queries in src/main/res/values/strings.xml (allergies, duplicate therapies).
CREATE TABLE version (version_id INTEGER NOT NULL, laststatement_id INTEGER NOT NULL DEFAULT 0);
INSERT INTO version VALUES (2, 0);
CREATE TABLE generic (id INTEGER PRIMARY KEY, name TEXT NOT NULL, global_id INTEGER, combination INTEGER NOT NULL DEFAULT 0, allergy_screened INTEGER NOT NULL DEFAULT 1);
CREATE TABLE brand (id INTEGER PRIMARY KEY, name TEXT NOT NULL, generic_id INTEGER NOT NULL);
-- One row per selectable name: generics (brand_id 0) and brands (id is the brand's generic).
CREATE TABLE item (name TEXT NOT NULL, id INTEGER NOT NULL, brand_id INTEGER NOT NULL DEFAULT 0, section TEXT NOT NULL, global_id INTEGER);
-- Interaction categories. A generic's own category has the generic's id and name.
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE category_generic_xref (category_id INTEGER NOT NULL, generic_id INTEGER NOT NULL);
CREATE TABLE severity (id INTEGER PRIMARY KEY, severity TEXT NOT NULL);
CREATE TABLE onset (id INTEGER PRIMARY KEY, onset TEXT NOT NULL);
CREATE TABLE reliability (id INTEGER PRIMARY KEY, reliability TEXT NOT NULL);
CREATE TABLE monograph (id INTEGER PRIMARY KEY, object_id INTEGER NOT NULL, precipitant_id INTEGER NOT NULL, risk INTEGER NOT NULL, filter INTEGER NOT NULL DEFAULT 0, severity_id INTEGER NOT NULL, onset_id INTEGER, reliability_id INTEGER NOT NULL, summary TEXT, management TEXT, discussion TEXT, footnotes TEXT, dependencies TEXT);
CREATE TABLE monograph_generic_exception_xref (monograph_id INTEGER NOT NULL, generic_id INTEGER NOT NULL, category_id INTEGER NOT NULL);
CREATE TABLE monograph_brand_exception_xref (monograph_id INTEGER NOT NULL, brand_id INTEGER NOT NULL);
-- Allergies: type 'C' is a class (allergy_category), type 'M' a single allergen (value = generic id).
CREATE TABLE allergy_category (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE allergy_category_member (id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, generic_id INTEGER NOT NULL, template_id INTEGER NOT NULL, status INTEGER NOT NULL);
CREATE TABLE allergy (id INTEGER PRIMARY KEY, description TEXT NOT NULL, type TEXT NOT NULL, value TEXT, section TEXT NOT NULL, category_id INTEGER NOT NULL);
CREATE TABLE allergy_template (id INTEGER NOT NULL, status INTEGER NOT NULL, dis_text TEXT NOT NULL, ref_text TEXT);
CREATE TABLE dup_therapy (id INTEGER PRIMARY KEY, description TEXT NOT NULL, allowance INTEGER NOT NULL DEFAULT 0, significance TEXT);
CREATE TABLE dup_therapy_member (dup_therapy_id INTEGER NOT NULL, generic_id INTEGER NOT NULL);
INSERT INTO generic VALUES (11, 'Warfarin', 6103, 0, 1);
INSERT INTO item VALUES ('Warfarin', 11, 0, 'W', 6103);
INSERT INTO category VALUES (11, 'Warfarin');
INSERT INTO category_generic_xref VALUES (11, 11);
INSERT INTO generic VALUES (12, 'Ibuprofen', 6107, 0, 1);
INSERT INTO item VALUES ('Ibuprofen', 12, 0, 'I', 6107);
INSERT INTO category VALUES (12, 'Ibuprofen');
INSERT INTO category_generic_xref VALUES (12, 12);
INSERT INTO generic VALUES (13, 'Acetaminophen', 6101, 0, 1);
INSERT INTO item VALUES ('Acetaminophen', 13, 0, 'A', 6101);
INSERT INTO category VALUES (13, 'Acetaminophen');
INSERT INTO category_generic_xref VALUES (13, 13);
INSERT INTO generic VALUES (14, 'Amoxicillin', 6102, 0, 1);
INSERT INTO item VALUES ('Amoxicillin', 14, 0, 'A', 6102);
INSERT INTO category VALUES (14, 'Amoxicillin');
INSERT INTO category_generic_xref VALUES (14, 14);
INSERT INTO generic VALUES (15, 'Aspirin', 6108, 0, 1);
INSERT INTO item VALUES ('Aspirin', 15, 0, 'A', 6108);
INSERT INTO category VALUES (15, 'Aspirin');
INSERT INTO category_generic_xref VALUES (15, 15);
INSERT INTO generic VALUES (16, 'Naproxen', 6109, 0, 1);
INSERT INTO item VALUES ('Naproxen', 16, 0, 'N', 6109);
INSERT INTO category VALUES (16, 'Naproxen');
INSERT INTO category_generic_xref VALUES (16, 16);
INSERT INTO brand VALUES (501, 'Coumadin', 11);
INSERT INTO item VALUES ('Coumadin', 11, 501, 'C', 6103);
INSERT INTO brand VALUES (502, 'Advil', 12);
INSERT INTO item VALUES ('Advil', 12, 502, 'A', 6107);
INSERT INTO brand VALUES (503, 'Motrin', 12);
INSERT INTO item VALUES ('Motrin', 12, 503, 'M', 6107);
INSERT INTO brand VALUES (504, 'Tylenol', 13);
INSERT INTO item VALUES ('Tylenol', 13, 504, 'T', 6101);
INSERT INTO brand VALUES (505, 'Aleve', 16);
INSERT INTO item VALUES ('Aleve', 16, 505, 'A', 6109);
INSERT INTO brand VALUES (506, 'Amoxil', 14);
INSERT INTO item VALUES ('Amoxil', 14, 506, 'A', 6102);
INSERT INTO category VALUES (101, 'Nonsteroidal Anti-Inflammatory Agents');
INSERT INTO category_generic_xref VALUES (101, 12);
INSERT INTO category_generic_xref VALUES (101, 15);
INSERT INTO category_generic_xref VALUES (101, 16);
INSERT INTO category VALUES (102, 'Vitamin K Antagonists');
INSERT INTO category_generic_xref VALUES (102, 11);
INSERT INTO category VALUES (103, 'Salicylates');
INSERT INTO category_generic_xref VALUES (103, 15);
INSERT INTO category VALUES (104, 'Penicillins');
INSERT INTO category_generic_xref VALUES (104, 14);
INSERT INTO severity VALUES (1, 'Minor'), (2, 'Moderate'), (3, 'Major');
INSERT INTO onset VALUES (1, 'Rapid'), (2, 'Delayed');
INSERT INTO reliability VALUES (1, 'Fair'), (2, 'Good'), (3, 'Excellent');
INSERT INTO monograph VALUES (201, 102, 101, 4, 0, 3, 1, 2, 'Nonsteroidal Anti-Inflammatory Agents may enhance the anticoagulant effect of Vitamin K Antagonists.', 'Consider alternatives to NSAIDs in patients taking warfarin. If combined, monitor closely for signs of bleeding and check the INR.', 'NSAIDs inhibit platelet function and can injure the gastrointestinal mucosa; together with warfarin the risk of serious bleeding rises several-fold in observational studies.', '<ol><li>Observational cohort data on NSAID use with warfarin.</li></ol>', NULL);
INSERT INTO monograph VALUES (202, 102, 13, 3, 0, 2, 2, 2, 'Acetaminophen may enhance the anticoagulant effect of Vitamin K Antagonists.', 'Monitor the INR when regular acetaminophen use (more than 2 g/day for several days) starts or stops.', 'Regular acetaminophen doses can raise the INR, probably through effects on vitamin K-dependent clotting factor synthesis.', NULL, 'Most likely with doses above 2 g/day taken for 3 or more days.');
INSERT INTO monograph VALUES (203, 103, 12, 4, 0, 2, 1, 2, 'Ibuprofen may diminish the cardioprotective effect of Aspirin.', 'Give immediate-release aspirin at least 30 minutes before, or 8 hours after, ibuprofen; occasional ibuprofen use is unlikely to matter.', 'Ibuprofen can block aspirin''s access to platelet cyclooxygenase-1 and so reduce its antiplatelet effect.', NULL, NULL);
-- Aspirin is an NSAID by class, but the NSAID-warfarin monograph names it an exception:
-- its own antiplatelet interaction with warfarin is a separate subject.
INSERT INTO monograph_generic_exception_xref VALUES (201, 15, 101);
INSERT INTO allergy_category VALUES (301, 'Penicillins'), (302, 'NSAIDs (Aspirin Sensitivity)');
INSERT INTO allergy_category_member VALUES (1, 301, 14, 1, 1);
INSERT INTO allergy_category_member VALUES (2, 302, 12, 2, 1);
INSERT INTO allergy_category_member VALUES (3, 302, 15, 2, 1);
INSERT INTO allergy_category_member VALUES (4, 302, 16, 2, 1);
INSERT INTO allergy VALUES (401, 'Penicillin Allergy', 'C', NULL, 'P', 301);
INSERT INTO allergy VALUES (402, 'Aspirin Sensitivity', 'C', NULL, 'A', 302);
INSERT INTO allergy VALUES (403, 'Amoxicillin', 'M', '14', 'A', 301);
INSERT INTO allergy_template VALUES (1, 1, 'Patients allergic to a penicillin may react to any drug of the class; avoid unless the allergy has been excluded by testing.', '<review>Joint Task Force on Practice Parameters. Drug allergy: a 2022 practice parameter update.');
INSERT INTO allergy_template VALUES (2, 1, 'Patients with aspirin-exacerbated respiratory disease may react to other cyclooxygenase-1 inhibiting NSAIDs.', '<review>Kowalski ML et al. Classification and practical approach to NSAID hypersensitivity.');
INSERT INTO dup_therapy VALUES (601, 'Nonsteroidal Anti-Inflammatory Agents', 0, 'Using more than one NSAID adds gastrointestinal and kidney risk without more benefit.');
INSERT INTO dup_therapy VALUES (602, 'Anticoagulants', 0, 'Combined anticoagulants greatly increase bleeding risk.');
INSERT INTO dup_therapy_member VALUES (601, 12);
INSERT INTO dup_therapy_member VALUES (601, 16);
INSERT INTO dup_therapy_member VALUES (602, 11);
