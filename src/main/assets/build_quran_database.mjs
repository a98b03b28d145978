// Builds quran_database.db from the npm packages quran-json 3.1.2 (text and
// sura names, CC BY-SA 4.0) and quran-meta 6.0.17 (Madani page boundaries, MIT).
// Copy it into a folder, run there `npm install quran-json@3.1.2 quran-meta@6.0.17 better-sqlite3@12`
// and `node build_quran_database.mjs`, and copy the quran_database.db it writes back here.
import { createRequire } from "module";
import { findPage } from "quran-meta/hafs";
import Database from "better-sqlite3";

const require = createRequire(import.meta.url);
const suras = require("quran-json/dist/quran.json");
const db = new Database("quran_database.db");
db.exec(`DROP TABLE IF EXISTS All_Information; DROP TABLE IF EXISTS archive; DROP TABLE IF EXISTS quran;
CREATE TABLE All_Information (version_number INTEGER);
CREATE TABLE archive (sura_name TEXT, first_page INTEGER, last_page INTEGER);
CREATE TABLE quran (page_num INTEGER, sura_name TEXT, page_text TEXT);`);
db.prepare("INSERT INTO All_Information VALUES (?)").run(2);
const archive = db.prepare("INSERT INTO archive VALUES (?, ?, ?)");
const pages = [];
for (const sura of suras) {
    archive.run(sura.name, findPage(sura.id, 1), findPage(sura.id, sura.total_verses));
    for (const verse of sura.verses) {
        const page = findPage(sura.id, verse.id);
        pages[page] ??= { sura: sura.name, verses: [] };
        pages[page].verses.push(verse.text);
    }
}
const quran = db.prepare("INSERT INTO quran VALUES (?, ?, ?)");
pages.forEach((page, num) => quran.run(num, page.sura, page.verses.join(" ")));
db.close();
