-- Schema of the DB asset items.db.wmv, as com.syvito.common.DB and the managers read it.
-- lcore: one row per location (itype 0), theme (itype 1) or bundled file checksum (itype 2).
-- flags: 1 inaccurate, 2 featured, 4 ignore_in_nearby. fulltext: 1 indexed, 2 pending, else unindexed.
-- lcore.d: the theme JSON (itype 1, with "otitle"); ld.d: the full location JSON (itype 0).
-- checksum: as in checksums.json (files, itype 2: guid = StringHelper.guid2guid(MD5(name)), title = name).
-- One set of tables per locale DB.setLocale can choose: en, fr, zh, jp.
CREATE TABLE lcore_en (guid TEXT PRIMARY KEY, ltype TEXT, title TEXT, lat REAL, lon REAL,
    event_start TEXT, event_end TEXT, themes TEXT, flags INTEGER DEFAULT 0, itype INTEGER DEFAULT 0,
    d TEXT, fulltext INTEGER DEFAULT 0, checksum TEXT);
CREATE TABLE ld_en (guid TEXT PRIMARY KEY, d TEXT);
CREATE VIRTUAL TABLE ltext_en USING fts4(guid, text);

CREATE TABLE lcore_fr (guid TEXT PRIMARY KEY, ltype TEXT, title TEXT, lat REAL, lon REAL,
    event_start TEXT, event_end TEXT, themes TEXT, flags INTEGER DEFAULT 0, itype INTEGER DEFAULT 0,
    d TEXT, fulltext INTEGER DEFAULT 0, checksum TEXT);
CREATE TABLE ld_fr (guid TEXT PRIMARY KEY, d TEXT);
CREATE VIRTUAL TABLE ltext_fr USING fts4(guid, text);

CREATE TABLE lcore_zh (guid TEXT PRIMARY KEY, ltype TEXT, title TEXT, lat REAL, lon REAL,
    event_start TEXT, event_end TEXT, themes TEXT, flags INTEGER DEFAULT 0, itype INTEGER DEFAULT 0,
    d TEXT, fulltext INTEGER DEFAULT 0, checksum TEXT);
CREATE TABLE ld_zh (guid TEXT PRIMARY KEY, d TEXT);
CREATE VIRTUAL TABLE ltext_zh USING fts4(guid, text);

CREATE TABLE lcore_jp (guid TEXT PRIMARY KEY, ltype TEXT, title TEXT, lat REAL, lon REAL,
    event_start TEXT, event_end TEXT, themes TEXT, flags INTEGER DEFAULT 0, itype INTEGER DEFAULT 0,
    d TEXT, fulltext INTEGER DEFAULT 0, checksum TEXT);
CREATE TABLE ld_jp (guid TEXT PRIMARY KEY, d TEXT);
CREATE VIRTUAL TABLE ltext_jp USING fts4(guid, text);
