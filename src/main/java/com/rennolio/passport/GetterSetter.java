/*
 * A mutable value holder with three groups of fields: a state row, a user profile, and a set of
 * W-prefixed fields. Each getter returns its field and each setter assigns it and returns the
 * value just assigned, so a setter can sit inside an expression. Nothing is validated, and unset
 * fields keep Java defaults: 0 for ints, 0.0f for floats, null for strings.
 */
package com.rennolio.passport;

public class GetterSetter {

	/**
	 * State row fields, read and written through getSId, getSName, getSCode and getSActive and
	 * their setters; sta_isactive is an int flag, not a boolean.
	 */
	int sta_id;
	String sta_name, sta_code;
	int sta_isactive;

	/**
	 * User profile fields, all held as strings, including flags such as is_certified, fb_sync,
	 * tw_sync and isPrivate, and dates such as registerDate and certifiedDate.
	 */
	String user_id, name, state, email, passwd, fbtoken, twtoken,
			registerDate, is_certified, certifiedDate, fb_sync, tw_sync,
			isPrivate, fbid, twid, source, twitterScret, fbmail, city,
			passport_photo;

	/**
	 * W-prefixed int fields; Wis_feat and Wis_auth are ints, while Wisvisited and Wisfavorite
	 * below are strings, so the two kinds of flags are compared differently.
	 */
	int Wid, Wstate_id, Wis_feat, Wis_auth;
	String Wname, Wstreet1, Wstreet2, Wcity, Wzip, Wlogo, Wphone,
			Wwebsite, Wemail, Wfb, Wtw, Winfo, Wbanner, Wphoto, Wisvisited,
			Wisfavorite;
	/**
	 * float keeps about seven significant digits, so a coordinate such as 38.1234567 is stored
	 * only approximately.
	 */
	float Wlat;
	float Wlon;

	public int getSId() {
		return this.sta_id;
	}

	/**
	 * Returns the assigned value, so x = g.setSId(3) leaves both x and the field at 3.
	 */
	public int setSId(int sta_id) {
		return this.sta_id = sta_id;
	}

	public String getSName() {
		return this.sta_name;
	}

	public String setSName(String sta_name) {
		return this.sta_name = sta_name;
	}

	public String getSCode() {
		return this.sta_code;
	}

	public String setSCode(String sta_code) {
		return this.sta_code = sta_code;
	}

	public int getSActive() {
		return this.sta_isactive;
	}

	public int setSActive(int sta_isactive) {
		return this.sta_isactive = sta_isactive;
	}

	/**
	 * getId and setId work on user_id, not on sta_id or Wid.
	 */
	public String getId() {
		return this.user_id;
	}

	public String setId(String user_id) {
		return this.user_id = user_id;
	}

	public String getName() {
		return this.name;
	}

	public String setName(String name) {
		return this.name = name;
	}

	public String getState() {
		return this.state;
	}

	public String setState(String state) {
		return this.state = state;
	}

	public String getEmail() {
		return this.email;
	}

	public String setEmail(String email) {
		return this.email = email;
	}

	/**
	 * Holds the password as a plain String, in whatever form the caller supplies.
	 */
	public String getPassword() {
		return this.passwd;
	}

	public String setPassword(String passwd) {
		return this.passwd = passwd;
	}

	public String getFBToken() {
		return this.fbtoken;
	}

	public String setFBToken(String fbtoken) {
		return this.fbtoken = fbtoken;
	}

	public String getTWToken() {
		return this.twtoken;
	}

	public String setTWToken(String twtoken) {
		return this.twtoken = twtoken;
	}

	public String getRegDate() {
		return this.registerDate;
	}

	public String setRegDate(String registerDate) {
		return this.registerDate = registerDate;
	}

	public String getIsCertified() {
		return this.is_certified;
	}

	public String setIsCertified(String is_certified) {
		return this.is_certified = is_certified;
	}

	public String getCertifiedDate() {
		return this.certifiedDate;
	}

	public String setCertifiedDate(String certifiedDate) {
		return this.certifiedDate = certifiedDate;
	}

	public String getFbSync() {
		return this.fb_sync;
	}

	public String setFbSync(String fb_sync) {
		return this.fb_sync = fb_sync;
	}

	public String getTwSync() {
		return this.tw_sync;
	}

	public String setTwSync(String tw_sync) {
		return this.tw_sync = tw_sync;
	}

	public String getIsPrivate() {
		return this.isPrivate;
	}

	public String setIsPrivate(String isPrivate) {
		return this.isPrivate = isPrivate;
	}

	public String getFbId() {
		return this.fbid;
	}

	public String setFbId(String fbid) {
		return this.fbid = fbid;
	}

	public String getTwId() {
		return this.twid;
	}

	public String setTwId(String twid) {
		return this.twid = twid;
	}

	public String getSource() {
		return this.source;
	}

	public String setSource(String source) {
		return this.source = source;
	}

	/**
	 * getTwSecret and setTwSecret read and write the field twitterScret.
	 */
	public String getTwSecret() {
		return this.twitterScret;
	}

	public String setTwSecret(String twitterScret) {
		return this.twitterScret = twitterScret;
	}

	public String getFbMail() {
		return this.fbmail;
	}

	public String setFbMail(String fbmail) {
		return this.fbmail = fbmail;
	}

	public String getCity() {
		return this.city;
	}

	public String setCity(String city) {
		return this.city = city;
	}

	public String getPassPhoto() {
		return this.passport_photo;
	}

	public String setPassPhoto(String passport_photo) {
		return this.passport_photo = passport_photo;
	}

	public int getWId() {
		return this.Wid;
	}

	public int setWId(int Wid) {
		return this.Wid = Wid;
	}

	/**
	 * getWstate and setWstate work on Wstate_id, an int, unlike the user's state, which is a
	 * String.
	 */
	public int getWstate() {
		return this.Wstate_id;
	}

	public int setWstate(int Wstate_id) {
		return this.Wstate_id = Wstate_id;
	}

	/**
	 * getWfeat and setWfeat map to Wis_feat, and getWauth and setWauth to Wis_auth.
	 */
	public int getWfeat() {
		return this.Wis_feat;
	}

	public int setWfeat(int Wis_feat) {
		return this.Wis_feat = Wis_feat;
	}

	public int getWauth() {
		return this.Wis_auth;
	}

	public int setWauth(int Wis_auth) {
		return this.Wis_auth = Wis_auth;
	}

	public String getWname() {
		return this.Wname;
	}

	public String setWname(String Wname) {
		return this.Wname = Wname;
	}

	public String getWstreet1() {
		return this.Wstreet1;
	}

	public String setWstreet1(String Wstreet1) {
		return this.Wstreet1 = Wstreet1;
	}

	public String getWstreet2() {
		return this.Wstreet2;
	}

	public String setWstreet2(String Wstreet2) {
		return this.Wstreet2 = Wstreet2;
	}

	public String getWcity() {
		return this.Wcity;
	}

	public String setWcity(String Wcity) {
		return this.Wcity = Wcity;
	}

	public String getWzip() {
		return this.Wzip;
	}

	public String setWzip(String Wzip) {
		return this.Wzip = Wzip;
	}

	public String getWlogo() {
		return this.Wlogo;
	}

	public String setWlogo(String Wlogo) {
		return this.Wlogo = Wlogo;
	}

	public String getWphone() {
		return this.Wphone;
	}

	public String setWphone(String Wphone) {
		return this.Wphone = Wphone;
	}

	public String getWwebsite() {
		return this.Wwebsite;
	}

	public String setWwebsite(String Wwebsite) {
		return this.Wwebsite = Wwebsite;
	}

	public String getWemail() {
		return this.Wemail;
	}

	public String setWemail(String Wemail) {
		return this.Wemail = Wemail;
	}

	public String getWfb() {
		return this.Wfb;
	}

	public String setWfb(String Wfb) {
		return this.Wfb = Wfb;
	}

	public String getWtw() {
		return this.Wtw;
	}

	public String setWtw(String Wtw) {
		return this.Wtw = Wtw;
	}

	public String getWinfo() {
		return this.Winfo;
	}

	public String setWinfo(String Winfo) {
		return this.Winfo = Winfo;
	}

	public String getWbanner() {
		return this.Wbanner;
	}

	public String setWbanner(String Wbanner) {
		return this.Wbanner = Wbanner;
	}

	public String getWphoto() {
		return this.Wphoto;
	}

	public String setWphoto(String Wphoto) {
		return this.Wphoto = Wphoto;
	}

	/**
	 * Stored as a String, so callers compare text rather than test a boolean.
	 */
	public String getWisvisited() {
		return this.Wisvisited;
	}

	public String setWisvisited(String Wisvisited) {
		return this.Wisvisited = Wisvisited;
	}

	public String getWisfavorite() {
		return this.Wisfavorite;
	}

	public String setWisfavorite(String Wisfavorite) {
		return this.Wisfavorite = Wisfavorite;
	}

	public float getWlat() {
		return this.Wlat;
	}

	/**
	 * Returns the float actually stored, so a double argument must be cast by the caller first.
	 */
	public float setWlat(float Wlat) {
		return this.Wlat = Wlat;
	}

	public float getWlon() {
		return this.Wlon;
	}

	public float setWlon(float Wlon) {
		return this.Wlon = Wlon;
	}
}
