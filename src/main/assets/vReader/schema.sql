-- Schema of a vReader book, read from <componentPath>/database/sqlite.db.
-- A document id is (type << 24) | id, the types of pelsaTra.iface.vReader.DocumentId.DocumentType.
-- Blobs keep the record layouts that pelsaTra.vReader_7 reads: section text is a u16 packed size, a u16 size
-- (little-endian) and the zlib or raw text with two closing zero bytes; a formpage is a u16 control
-- count, one u16 offset per control from the formpage start, then the controls. document.data is
-- a function document's program, document.image_id an image document's image ((2 << 24) | dir << 6 | file).
CREATE TABLE book (title TEXT NOT NULL, about TEXT NOT NULL DEFAULT '', license TEXT NOT NULL DEFAULT '', disclaimer TEXT NOT NULL DEFAULT '');
CREATE TABLE module (module_id INTEGER PRIMARY KEY, name TEXT NOT NULL, image BLOB);
CREATE TABLE module_index (module_id INTEGER NOT NULL, position INTEGER NOT NULL, index_id INTEGER NOT NULL, PRIMARY KEY (module_id, position));
CREATE TABLE book_index (index_id INTEGER PRIMARY KEY, title TEXT NOT NULL);
CREATE TABLE index_entry (index_id INTEGER NOT NULL, position INTEGER NOT NULL, title TEXT NOT NULL, PRIMARY KEY (index_id, position));
CREATE TABLE index_target (index_id INTEGER NOT NULL, entry_position INTEGER NOT NULL, position INTEGER NOT NULL, document_id INTEGER NOT NULL, PRIMARY KEY (index_id, entry_position, position));
CREATE TABLE document (document_id INTEGER PRIMARY KEY, docref TEXT NOT NULL UNIQUE, title TEXT NOT NULL, image_id INTEGER, data BLOB);
CREATE TABLE section (document_id INTEGER NOT NULL, position INTEGER NOT NULL, title TEXT NOT NULL, expanded INTEGER NOT NULL DEFAULT 1, min_score INTEGER, max_score INTEGER, text BLOB NOT NULL, PRIMARY KEY (document_id, position));
CREATE TABLE index_document_entry (document_id INTEGER NOT NULL, position INTEGER NOT NULL, title TEXT NOT NULL, href TEXT NOT NULL, PRIMARY KEY (document_id, position));
CREATE TABLE formpage (document_id INTEGER NOT NULL, position INTEGER NOT NULL, data BLOB NOT NULL, PRIMARY KEY (document_id, position));
CREATE TABLE calcref (document_id INTEGER NOT NULL);
CREATE TABLE concordance (word TEXT NOT NULL, document_id INTEGER NOT NULL, PRIMARY KEY (word, document_id));
