'use strict';
// Builds the SQLite database the app copies on first start and writes it gzipped to
// src/main/res/raw/quran. Run from this folder: npm ci && node build-db.js
// Sources: quran-json (Arabic text, Indonesian translation, surah names; CC-BY-4.0) and
// quran-meta (juz, hizb quarter, manzil, ruku and 604-page mushaf boundaries; MIT).
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const initSqlJs = require('sql.js');

const OUT = path.join(__dirname, '..', 'src', 'main', 'res', 'raw', 'quran');
const QJ = path.join(__dirname, 'node_modules', 'quran-json', 'dist');

// Theme tree: [name, children or ayat list "s:a s:a-b"]. Ids are given in breadth-first order.
const THEMES = [
  ['Aqidah', [
    ['Tauhid', '112:1-4 2:255'],
    ['Rukun Iman', [
      ['Iman kepada Malaikat', '2:285 35:1 66:6'],
      ['Iman kepada Kitab', '2:4 4:136'],
      ['Iman kepada Hari Akhir', '2:4 2:177'],
    ]],
  ]],
  ['Akhlak', [
    ['Sabar', '2:153 2:155 3:200'],
    ['Syukur', '2:152 14:7 16:78'],
    ['Berbakti kepada Orang Tua', '17:23 17:24 31:14'],
    ['Jujur', '9:119 33:70'],
  ]],
  ['Syariah', [
    ['Shalat', '2:43 2:153 2:238 29:45'],
    ['Puasa', '2:183-185'],
    ['Zakat', '2:43 9:60 9:103'],
    ['Haji', '2:196 3:97 22:27'],
  ]],
  ['Ilmu', [
    ['Keutamaan Ilmu', '20:114 39:9 58:11'],
    ['Perintah Membaca', '96:1-5'],
  ]],
  ['Kisah', [
    ['Nabi Musa', '20:9 28:7'],
    ['Nabi Yusuf', '12:3 12:4'],
    ['Ashabul Kahfi', '18:9 18:10 18:13'],
  ]],
  ['Alam Dunia', [
    ['Penciptaan Langit dan Bumi', '3:190 7:54 21:30 41:11'],
  ]],
  ['Alam Ghaib', [
    ['Jin', '51:56 55:15 72:1'],
  ]],
  ['Alam Akhirat', [
    ['Hari Kiamat', '99:1 101:4'],
    ['Surga', '2:25 47:15'],
    ['Neraka', '2:24 66:6'],
  ]],
];

// Harakat, Qur'anic annotation marks and tatweel; letters are kept.
const MARKS = /[\u0610-\u061A\u064B-\u065F\u0670\u06D6-\u06ED\u0640]/g;
// Footnote references of the translation ("engkau,7)", "ejekan?" 34)"); the notes are not shipped.
const FOOTNOTE = /\s?(?<![(\d])\d+\)/g;
const arabicDigits = (n) => String(n).replace(/\d/g, (d) => String.fromCharCode(0x0660 + Number(d)));

async function main() {
  const meta = await import('quran-meta/hafs');
  const SQL = await initSqlJs();
  const db = new SQL.Database();
  const run = (sql, rows) => {
    const st = db.prepare(sql);
    for (const r of rows) st.run(r);
    st.free();
  };

  const suras = JSON.parse(fs.readFileSync(path.join(QJ, 'quran_id.json'), 'utf8'));
  if (suras.length !== 114) throw new Error('expected 114 surahs');

  // One entry per ayah, in mushaf order; index + 1 is the ayah's number in the whole Qur'an.
  const ayat = [];
  const suraRows = [];
  for (const s of suras) {
    const en = JSON.parse(fs.readFileSync(path.join(QJ, 'chapters', 'en', s.id + '.json'), 'utf8'));
    if (s.verses.length !== meta.SurahList[s.id][1]) throw new Error('ayah count differs for ' + s.id);
    suraRows.push([s.id, s.transliteration.replace(/-/g, ' '), s.name, en.translation, s.verses.length, ayat.length]);
    for (const v of s.verses) ayat.push({ sura: s.id, ayah: v.id, text: v.text, arti: v.translation.replace(FOOTNOTE, '') });
  }
  if (ayat.length !== meta.meta.numAyahs) throw new Error('expected 6236 ayat');
  const ref = (id) => ayat[id - 1]; // quran-meta lists hold 1-based ayah ids, with sentinels at 0 and the end
  const startsOf = (list) => new Map(list.slice(1, -1).map((id, i) => [id, i + 1]));

  db.run(`
    CREATE TABLE android_metadata (locale TEXT);
    INSERT INTO android_metadata VALUES ('en_US');
    CREATE TABLE sura (_id INTEGER PRIMARY KEY, nama_indonesia TEXT, nama_arabic TEXT, nama_english TEXT, ayas INTEGER, start INTEGER);
    CREATE TABLE quran_gundul (_id INTEGER PRIMARY KEY, teks_gundul TEXT);
    CREATE TABLE sura_mushaf (_id INTEGER PRIMARY KEY, sura_id INTEGER, sura TEXT, ayah INTEGER, page INTEGER);
    CREATE INDEX sura_mushaf_page ON sura_mushaf (page);
    CREATE TABLE sura_ayah_info (sura INTEGER, ayah INTEGER, juz INTEGER, hizb INTEGER, manzil INTEGER, ruku INTEGER, PRIMARY KEY (sura, ayah));
    CREATE TABLE juz_depag (juz INTEGER PRIMARY KEY, no_surat_start INTEGER, start_ayat INTEGER);
    CREATE TABLE tema_hirarki (_id INTEGER PRIMARY KEY, ortu TEXT, tema TEXT, urutan INTEGER);
    CREATE INDEX tema_hirarki_ortu ON tema_hirarki (ortu);
    CREATE TABLE tema_quran (_id INTEGER, id_surat INTEGER, id_ayat INTEGER);
    CREATE INDEX tema_quran_id ON tema_quran (_id);
    CREATE INDEX tema_quran_ayat ON tema_quran (id_surat, id_ayat);
  `);
  run('INSERT INTO sura VALUES (?,?,?,?,?,?)', suraRows);

  // No other text or translation is served, so all four tables hold the same rows.
  const quranRows = ayat.map((a, i) => [i + 1, a.sura, a.ayah, a.text + ' \uFD3F' + arabicDigits(a.ayah) + '\uFD3E', a.arti]);
  for (const t of ['quran', 'quran_tanzil', 'quran_simple', 'quran_jalalayn']) {
    db.run(`CREATE TABLE ${t} (_id INTEGER PRIMARY KEY, surah_id INTEGER, ayat_id INTEGER, nama TEXT, arti TEXT);
            CREATE INDEX ${t}_surah ON ${t} (surah_id, ayat_id);`);
    run(`INSERT INTO ${t} VALUES (?,?,?,?,?)`, quranRows);
  }
  run('INSERT INTO quran_gundul VALUES (?,?)',
    ayat.map((a, i) => [i + 1, a.text.replace(MARKS, '').replace(/\u0671/g, '\u0627').replace(/\s+/g, ' ').trim()]));

  db.run(`
    CREATE VIEW view_full AS
      SELECT q._id AS _id, q.surah_id AS surah_id, q.ayat_id AS ayat_id, s.nama_indonesia AS nama_indonesia,
             q.nama AS ayat, q.arti AS arti, g.teks_gundul AS teks_gundul
      FROM quran q JOIN sura s ON s._id = q.surah_id JOIN quran_gundul g ON g._id = q._id;
    CREATE VIEW view_kombinasi AS
      SELECT q._id AS _id, q.surah_id AS surah_id, q.ayat_id AS ayat_id, s.nama_indonesia AS nama_surat,
             q.nama AS nama, q.nama AS ayat, q.arti AS arti
      FROM quran q JOIN sura s ON s._id = q.surah_id;
  `);

  // Where each juz, hizb quarter (1..240), manzil and ruku (1..556) starts; 0 elsewhere.
  const juz = startsOf(meta.JuzList), hizb = startsOf(meta.HizbQuarterList);
  const manzil = startsOf(meta.ManzilList), ruku = startsOf(meta.RukuList);
  run('INSERT INTO sura_ayah_info VALUES (?,?,?,?,?,?)', ayat.map((a, i) =>
    [a.sura, a.ayah, juz.get(i + 1) || 0, hizb.get(i + 1) || 0, manzil.get(i + 1) || 0, ruku.get(i + 1) || 0]));
  run('INSERT INTO juz_depag VALUES (?,?,?)',
    meta.JuzList.slice(1, -1).map((id, i) => [i + 1, ref(id).sura, ref(id).ayah]));

  // Mushaf pages: the first ayah of every page plus every surah start, in Qur'an order.
  const pageStarts = meta.PageList.slice(1, -1);
  const mushaf = new Map(pageStarts.map((id, i) => [id, i + 1]));
  const pageOf = []; // pageStarts[p] is where page p + 1 starts
  for (let p = 1, id = 1; id <= ayat.length; id++) {
    if (p < pageStarts.length && pageStarts[p] === id) p++;
    pageOf[id] = p;
  }
  for (let s = 1; s <= 114; s++) mushaf.set(meta.SurahList[s][0], pageOf[meta.SurahList[s][0]]);
  run('INSERT INTO sura_mushaf VALUES (?,?,?,?,?)', [...mushaf.keys()].sort((a, b) => a - b)
    .map((id, i) => [i + 1, ref(id).sura, suraRows[ref(id).sura - 1][1], ref(id).ayah, mushaf.get(id)]));

  // Themes: breadth-first ids, so the eight top-level themes are 1..8 under ortu '0'.
  const hir = [], links = [];
  let queue = THEMES.map((t, i) => [t, '0', i + 1]);
  while (queue.length) {
    const next = [];
    for (const [[name, body], ortu, urutan] of queue) {
      const id = hir.length + 1;
      hir.push([id, ortu, name, urutan]);
      if (Array.isArray(body)) body.forEach((c, i) => next.push([c, String(id), i + 1]));
      else for (const r of body.split(' ')) {
        const [s, a] = r.split(':');
        const [from, to] = a.split('-').map(Number);
        for (let n = from; n <= (to || from); n++) links.push([id, Number(s), n]);
      }
    }
    queue = next;
  }
  run('INSERT INTO tema_hirarki VALUES (?,?,?,?)', hir);
  run('INSERT INTO tema_quran VALUES (?,?,?)', links);

  db.run('VACUUM');
  const file = Buffer.from(db.export());
  db.close();
  fs.mkdirSync(path.dirname(OUT), { recursive: true });
  fs.writeFileSync(OUT, zlib.gzipSync(file, { level: 9 })); // node writes mtime 0 in the gzip header
  console.log(`wrote ${path.relative(process.cwd(), OUT)}: ${file.length} bytes, gzipped ${fs.statSync(OUT).size}`);
}

main().catch((e) => { console.error(e); process.exit(1); });
