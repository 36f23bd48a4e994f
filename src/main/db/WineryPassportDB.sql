-- Local database copied to the phone on first start (DataBaseHelper.createDataBase); built into
-- assets/WineryPassportDB.sqlite at build time. Readers take the columns by index, in this order.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE users (user_id INTEGER PRIMARY KEY, name TEXT, email TEXT, city TEXT, state_id INTEGER,
	passwd TEXT, fbtoken TEXT, twtoken TEXT, register_date TEXT, is_certified INTEGER,
	certified_date TEXT, passport_photo TEXT, fb_sync INTEGER, tw_sync INTEGER, is_private INTEGER,
	fb_id TEXT, tw_id TEXT, source TEXT, tw_secret TEXT, fb_email TEXT);
CREATE TABLE states (state_id INTEGER PRIMARY KEY, state_name TEXT, state_code TEXT, state_isactive INTEGER);
CREATE TABLE winery (winery_id INTEGER PRIMARY KEY, winery_name TEXT, winery_street1 TEXT,
	winery_street2 TEXT, winery_city TEXT, winery_state_id INTEGER, winery_zipcode TEXT,
	winery_lat REAL, winery_lon REAL, winery_is_featured INTEGER, winery_is_authorized INTEGER,
	winery_logo TEXT, winery_phone TEXT, winery_website TEXT, winery_email TEXT, winery_fb TEXT,
	winery_tw TEXT, winery_info TEXT, winery_banner TEXT, winery_photo TEXT,
	winery_is_favorite TEXT, winery_is_visited TEXT);
