/*
 * Keeps weapon, ammo and ammo-type definitions for a dice-damage tool in a local SQLite database:
 * dice count, die size, flat bonus, armor-piercing modifier and a description per row. The
 * database is seeded with built-in rows marked custom = 0, and the add and edit methods write rows
 * marked custom = 1. A caller builds the helper, calls open() to get the shared writable handle,
 * then uses the fetch methods (which return Cursors) and the insert/update/delete methods. Every
 * data method uses the db field, so open() must come first. On a version change, onUpgrade
 * rebuilds or re-seeds the tables.
 */
package com.lorbezo.eproller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper does not create or upgrade the database file when it is constructed; that
 * happens on the first getWritableDatabase call, which open() makes.
 */
public class MyOpenDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "eproller";
	/**
	 * When a device holds a lower stored version, onUpgrade runs: below 6 every table is rebuilt,
	 * and from 6 up only the built-in rows are replaced.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String GUNS_TABLE_NAME = "guns";
	/**
	 * Column order here is also the value order the positional INSERTs in populate rely on, so a
	 * new column must be added in both places or those inserts fail on the count.
	 */
	private static final String GUNS_TABLE_CREATE =
			"CREATE TABLE " + GUNS_TABLE_NAME + " (_id INTEGER PRIMARY KEY, name TEXT,"
							+ " ndice INTEGER," + "dieSize INTEGER," + "bonus INTEGER,"
							+ "useSOM INTEGER," + "AP INTEGER,"
							+ "ammoType INTEGER," + "special INTEGER, custom INTEGER, desc TEXT);";
	private static final String AMMO_TABLE_NAME = "ammo";
	/**
	 * Holds per-ammo modifiers; the type column holds an ammotype _id, and fetchAllAmmoDescs joins
	 * on it.
	 */
	private static final String AMMO_TABLE_CREATE =
			"CREATE TABLE " + AMMO_TABLE_NAME + " (_id INTEGER PRIMARY KEY, type INTEGER, name TEXT,"
							+ " ndice INTEGER," + "diesize INTEGER,"
							+ "bonus INTEGER," + "apmod INTEGER,"
							+ "special INTEGER,custom INTEGER,desc TEXT);";
	private static final String AMMOTYPE_TABLE_NAME = "ammotype";
	/**
	 * The custom flag lets onUpgrade delete only the built-in types, so user-added types survive.
	 */
	private static final String AMMOTYPE_TABLE_CREATE =
			"CREATE TABLE " + AMMOTYPE_TABLE_NAME + " (_id INTEGER PRIMARY KEY, name TEXT,custom INTEGER);";
	/**
	 * Cached handle shared by every query and write method; it stays null until open() runs.
	 */
	private SQLiteDatabase db;
	/**
	 * Index constants for reading Cursors by position; they match the projection order of
	 * fetchAmmoType.
	 */
	public static final int AMMOTYPE_ID = 0;
	public static final int AMMOTYPE_NAME = 1;
	public static final int AMMOTYPE_CUSTOM = 2;
	/**
	 * These follow the projection order of fetchGun, which is also the CREATE TABLE order, e.g.
	 * GUNS_AP = 6 reads the "AP" column.
	 */
	public static final int GUNS_ID = 0;
	public static final int GUNS_NAME = 1;
	public static final int GUNS_NDICE = 2;
	public static final int GUNS_DIESIZE = 3;
	public static final int GUNS_BONUS = 4;
	public static final int GUNS_USESOM = 5;
	public static final int GUNS_AP = 6;
	public static final int GUNS_AMMOTYPE = 7;
	public static final int GUNS_SPECIAL = 8;
	public static final int GUNS_CUSTOM = 9;
	public static final int GUNS_DESC = 10;
	/**
	 * These follow the projection order of fetchAmmo, e.g. AMMO_APMOD = 6 reads "apmod".
	 */
	public static final int AMMO_ID = 0;
	public static final int AMMO_TYPE = 1;
	public static final int AMMO_NAME = 2;
	public static final int AMMO_NDICE = 3;
	public static final int AMMO_DIESIZE = 4;
	public static final int AMMO_BONUS = 5;
	public static final int AMMO_APMOD = 6;
	public static final int AMMO_SPECIAL = 7;
	public static final int AMMO_CUSTOM = 8;
	public static final int AMMO_DESC = 9;


	/**
	 * No CursorFactory is passed, so Cursors are the platform default; the database file is named
	 * by DATABASE_NAME in the app's private storage.
	 */
	MyOpenDBHelper(Context context) {
		super(context , DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no tables yet, or when onUpgrade calls it after dropping the
		// tables; the tables must exist before populate inserts into them.
		db.execSQL(GUNS_TABLE_CREATE);
		db.execSQL(AMMO_TABLE_CREATE);
		db.execSQL(AMMOTYPE_TABLE_CREATE);

		// Seeding happens in the same callback, so a fresh install already has all built-in
		// weapons, ammo and ammo types on the first open().
		populate(db);
	}

	/**
	 * Inserts the built-in rows, all with custom = 0, which is the flag onUpgrade uses to tell
	 * them from user rows. The ammotype rows are given ids 1 to 4, which the ammoType and type
	 * values in the gun and ammo rows refer to.
	 */
	public void populate (SQLiteDatabase db) {
		// Sword-Type
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Diamond Axe', 2,10,3,1,-3,1,0,0,'-3 AP, 2d10 + 3 + (SOM / 10) DV')");
		// Values follow the guns column order. For Diamond Axe that gives ndice 2, dieSize 10,
		// bonus 3, useSOM 1, AP -3, ammoType 1 ('None'), special 0 and custom 0, which the desc
		// text spells out as '-3 AP, 2d10 + 3 + (SOM / 10) DV'.
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Flex Cutter', 1,10,3,1,-1,1,0,0,'-1 AP, 1d10 + 3 + (SOM / 10) DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Knife', 1,10,2,1,-1,1,0,0,'-1 AP, 1d10 + 2 + (SOM / 10) DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Monofilament Sword', 2,10,2,1,-4,1,0,0,'-4 AP, 2d10 + 2 + (SOM / 10) DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Vibroblade', 2,10,0,1,-2,1,0,0,'-2 AP, 2d10 + (SOM / 10) DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Wasp Knife', 1,10,2,1,-1,1,0,0,'-1 AP, 1d10 + 2 + (SOM / 10) DV')");
		// Club-Type
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Club', 1,10,2,1,0,1,0,0,'0 AP, 1d10 + 2 + (SOM / 10) DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Extendable Baton', 1,10,2,1,0,1,0,0,'0 AP, 1d10 + 2 + (SOM / 10) DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Shock Baton', 1,10,2,1,0,1,0,0,'0 AP, 1d10 + 2 + (SOM / 10) DV + shock')");
		// Unarmed
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Monowire Garrotte', 3,10,0,1,-8,1,0,0,'-8 AP, 3d10 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Bioware Claws', 1,10,1,1,-1,1,0,0,'-1 AP, 1d10 + 1 + (SOM/10) DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Cyberclaws', 1,10,3,1,-2,1,0,0,'-2 AP, 1d10 + 3 + (SOM/10) DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Densiplast Gloves', 1,10,2,1,0,1,0,0,'0 AP, 1d10 + 2 + (SOM/10) DV')");
		// With ndice and dieSize both 0 no dice are stored, so this row carries only its 'shock'
		// text.
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Eelware', 0,0,0,0,0,1,0,0,'shock')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Shock Gloves', 1,10,0,1,0,1,0,0,'0 AP, 1d10 + (SOM/10) DV + shock')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Unarmed', 1,10,0,1,0,1,0,0,'0 AP, 1d10 + (SOM/10) DV')");
		// Gunnage
		// Firearms
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Light Pistol (Firearm)', 2,10,0,0,0,2,0,0,'0 AP, 2d10 DV')");
		// Firearm rows use ammoType 2, the 'Regular' ammo type, so fetchAllAmmoDescsOfType(2)
		// lists the ammo that fits them.
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Medium Pistol (Firearm)', 2,10,2,0,-2,2,0,0,'-2 AP, 2d10 + 2 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Heavy Pistol (Firearm)', 2,10,4,0,-4,2,0,0,'-4 AP, 2d10 + 4 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Submachine Gun (Firearm)', 2,10,3,0,-2,2,0,0,'-2 AP, 2d10 + 3 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Automatic Rifle (Firearm)', 2,10,6,0,-6,2,0,0,'-6 AP, 2d10 + 6 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Sniper Rifle (Firearm)', 2,10,10,0,-12,2,0,0,'-12 AP, 2d10 + 10 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Machine Gun (Firearm)', 2,10,6,0,-6,2,0,0,'-6 AP, 2d10 + 6 DV')");
		// Railguns
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Light Pistol (Railgun)', 2,10,2,0,-3,3,0,0,'-3 AP, 2d10 + 2 DV')");
		// Railgun rows use ammoType 3, whose only seeded ammo is the type-3 'Regular' and
		// 'Armor-Piercing' rows.
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Medium Pistol (Railgun)', 2,10,4,0,-5,3,0,0,'-5 AP, 2d10 + 4 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Heavy Pistol (Railgun)', 2,10,6,0,-7,3,0,0,'-7 AP, 2d10 + 6 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Submachine Gun (Railgun)', 2,10,5,0,-5,3,0,0,'-5 AP, 2d10 + 5 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Automatic Rifle (Railgun)', 2,10,8,0,-9,3,0,0,'-9 AP, 2d10 + 8 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Sniper Rifle (Railgun)', 2,10,12,0,-15,3,0,0,'-15 AP, 2d10 + 12 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Machine Gun (Railgun)', 2,10,8,0,-9,3,0,0,'-9 AP, 2d10 + 8 DV')");
		// lasers
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Cybernetic Hand Laser', 2,10,0,0,0,0,0,0,'0 AP, 2d10 DV')");
		// Melee, unarmed and most beam rows use ammoType 1, the 'None' type, which has no seeded
		// ammo rows.
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Laser Pulser', 2,10,0,0,0,1,0,0,'0 AP, 2d10 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Laser Pulser (Stun Mode)', 1,10,0,0,0,1,0,0,'0 AP, 1d10 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Microwave Agonizer', 0,0,0,0,0,1,0,0,'pain')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Microwave Agoniser (Roast)', 2,10,0,0,-5,1,0,0,'-5 AP, 2d10 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Particle Beam Bolter', 2,10,4,0,-2,1,0,0,'-2 AP, 2d10 + 4 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Plasma Rifle', 3,10,20,0,-8,1,0,0,'-8 AP, 3d10 + 20 DV')");
		// This row stores a die size of 5, while its text describes the damage as half of a 1d10.
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Stunner', 1,5,0,0,0,1,0,0,'0 AP, (1d10 / 2) DV + shock')");
		// Laser Cannon
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Plasma Cutter', 2,10,8,0,-8,1,0,0,'-8 AP, 3d10 + 20 DV')");
		// Sprayfire
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Shard (Spray)', 1,10,6,0,-10,1,0,0,'-10 AP, 1d10 + 6 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Shredder (Spray)', 2,10,5,0,-10,1,0,0,'-10 AP, 2d10 + 5 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Torch (Spray)', 3,10,0,0,-4,1,0,0,'-4 AP, 3d10 DV')");
		// Grenades
		// Concussion
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Concussion (Standard grenade)', 1,5,0,0,0,0,0,0,'0 AP, 1d10 / 2 DV')");
		// Seeker rows use ammoType 4, the 'Missile' type, whose seeded ammo are the five type-4
		// rows further down.
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Concussion (Microseeker)', 1,5,0,0,0,4,0,0,'0 AP, 1d10 / 2 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Concussion (Standard seeker)', 1,10,0,0,0,4,0,0,'0 AP, 1d10 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Concussion (Microgrenade)', 1,5,0,0,0,0,0,0,'0 AP, 1d10 / 2 DV')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Concussion (Microseeker)', 1,5,0,0,0,4,0,0,'0 AP, 1d10 / 2 DV')");
		// Frag
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Frag (Standard grenade)', 3,10,6,0,-4,0,0,0,'-4 AP, 3d10 + 6')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Frag (Microseeker)', 3,10,6,0,-4,4,0,0,'-4 AP, 3d10 + 6')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Frag (Standard seeker)', 6,10,12,0,-4,4,0,0,'-4 AP, 6d10 + 12')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Frag (Microgrenade)', 2,10,6,0,-4,0,0,0,'-4 AP, 2d10 + 6')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Frag (Microseeker)', 2,10,6,0,-4,4,0,0,'-4 AP, 2d10 + 6')");
		// HE
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'High-Explosive (Standard grenade)', 3,10,10,0,0,0,0,0,'0 AP, 3d10 + 10')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'High-Explosive (Microseeker)', 3,10,10,0,0,4,0,0,'0 AP, 3d10 + 10')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'High-Explosive (Standard seeker)', 6,10,20,0,0,4,0,0,'0 AP, 6d10 + 20')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'High-Explosive (Microgrenade)', 2,10,10,0,0,0,0,0,'0 AP, 2d10 + 10')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'High-Explosive (Microseeker)', 2,10,10,0,0,4,0,0,'0 AP, 2d10 + 10')");
		// HEAP
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'HEAP (Standard grenade)', 3,10,12,0,-8,0,0,0,'-8 AP, 3d10 + 12')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'HEAP (Microseeker)', 3,10,12,0,-8,4,0,0,'-8 AP, 3d10 + 12')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'HEAP (Standard seeker)', 6,10,24,0,-8,4,0,0,'-8 AP, 6d10 + 24')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'HEAP (Microgrenade)', 2,10,12,0,-8,0,0,0,'-8 AP, 2d10 + 12')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'HEAP (Microseeker)', 2,10,12,0,-8,4,0,0,'-8 AP, 2d10 + 12')");
		// Overload
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Overload (Standard grenade)', 1,5,0,0,0,0,1,0,'(AV x 2), 1d10 / 2')");
		// Among the seeded guns, only the Overload rows set special to 1; the value is stored as
		// given.
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Overload (Microseeker)', 1,5,0,0,0,4,1,0,'(AV x 2), 1d10 / 2')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Overload (Standard seeker)', 1,10,0,0,0,4,1,0,'(AV x 2), 1d10')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Overload (Microgrenade)', 1,5,0,0,0,0,1,0,'(AV x 2), 1d10 / 2')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Overload (Microseeker)', 1,5,0,0,0,4,1,0,'(AV x 2), 1d10 / 2')");
		// Plasmaburst
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Plasmaburst (Standard grenade)', 3,10,10,0,-6,0,0,0,'-6 AP, 3d10 + 10')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Plasmaburst (Microseeker)', 3,10,10,0,-6,4,0,0,'-6 AP, 3d10 + 10')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Plasmaburst (Standard seeker)', 6,10,20,0,-6,4,0,0,'-6 AP, 6d10 + 20')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Plasmaburst (Microgrenade)', 2,10,10,0,-6,0,0,0,'-6 AP, 2d10 + 10')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Plasmaburst (Microseeker)', 2,10,10,0,-6,4,0,0,'-6 AP, 2d10 + 10')");
		// Thermobaric
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Thermobaric (Standard grenade)', 3,10,5,0,-10,0,0,0,'-10 AP, 3d10 + 5')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Thermobaric (Microseeker)', 3,10,5,0,-10,4,0,0,'-10 AP, 3d10 + 5')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Thermobaric (Standard seeker)', 6,10,10,0,-10,4,0,0,'-10 AP, 6d10 + 10')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Thermobaric (Microgrenade)', 2,10,5,0,-10,0,0,0,'-10 AP, 2d10 + 5')");
		db.execSQL("INSERT INTO " + GUNS_TABLE_NAME
				+ " VALUES (NULL, 'Thermobaric (Microseeker)', 2,10,5,0,-10,4,0,0,'-10 AP, 2d10 + 5')");
		// Ammo default values
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Regular', 0,0,0,0,0,0,'')");
		// Values follow the ammo column order. For Armor-Piercing that gives type 2, ndice 0,
		// diesize 0, bonus -2, apmod -5, special 0 and custom 0, matching the text '-5 AP, -2 DV'.
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Armor-Piercing', 0,0,-2,-5,0,0,'-5 AP, -2 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Bug', 1,10,0,1,0,0,'+1 AP, -1d10 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Capsule', 0,0,0,1,1,0,'+1 AP, -half DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Hollow-Point', 1,10,0,2,0,0,'+2 AP, +1d10 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Jammer', 0,0,0,0,2,0,'no damage')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Plastic', 0,0,0,0,3,0,'AV doubled, -half DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Reactive', 0,0,2,-2,0,0,'-2 AP, +2 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Reactive Armor-Piercing', 0,0,-1,-6,0,0,'-6 AP, -1 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Splash', 0,0,0,0,2,0,'no damage')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Zap', 0,0,0,2,1,0,'+2 AP, -half DV + shock')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Accushot', 0,0,0,0,0,0,'')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Biter', 1,10,0,0,0,0,'+1d10 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Flayer', 0,0,2,0,0,0,'+2 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Homing', 0,0,0,0,0,0,'')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Laser-Guided', 0,0,0,0,0,0,'')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Proximity', 0,0,2,-1,0,0,'-1 AP, +2 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 2,'Zero', 0,0,0,0,0,0,'')");
		// Type-3 rows repeat two Regular-type entries under their own type id, so each type lists
		// its own ammo rows.
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 3,'Regular', 0,0,0,0,0,0,'')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 3,'Armor-Piercing', 0,0,-2,-5,0,0,'-5 AP, -2 DV')");
		// Type-4 rows reuse names from type 2, so an ammo name alone does not identify a row; the
		// _id does.
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 4,'Accushot', 0,0,0,0,0,0,'')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 4,'Homing', 0,0,0,0,0,0,'')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 4,'Laser-Guided', 0,0,0,0,0,0,'')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 4,'Proximity', 0,0,2,-1,0,0,'-1 AP, +2 DV')");
		db.execSQL("INSERT INTO " + AMMO_TABLE_NAME
				+ " VALUES (NULL, 4,'Zero', 0,0,0,0,0,0,'')");
		// Inserted last, yet gun and ammo rows already use these ids, so they are given, and
		// custom rows left over on upgrade (ids 5 and up) do not shift them.
		db.execSQL("INSERT INTO " + AMMOTYPE_TABLE_NAME
				+ " VALUES (1, 'None',0)");
		// An explicit _id on insert is stored as given, so 'Regular' is always 2 here, matching
		// the type 2 used by the ammo rows above.
		db.execSQL("INSERT INTO " + AMMOTYPE_TABLE_NAME
				+ " VALUES (2, 'Regular',0)");
		db.execSQL("INSERT INTO " + AMMOTYPE_TABLE_NAME
				+ " VALUES (3, 'Railgun',0)");
		db.execSQL("INSERT INTO " + AMMOTYPE_TABLE_NAME
				+ " VALUES (4, 'Missile',0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored versions below 6 get a full rebuild; every row is lost, custom ones included.
		if (oldVersion < 6) {
			// This drop is not guarded, so if it throws, onUpgrade stops before the tables are
			// rebuilt.
			db.execSQL("DROP TABLE " + GUNS_TABLE_NAME);
			try {
				// A failure dropping this table is swallowed, so the rebuild still goes on to
				// onCreate.
				db.execSQL("DROP TABLE " + AMMO_TABLE_NAME);
			} catch (Exception ex) {

			}
			try {
				db.execSQL("DROP TABLE " + AMMOTYPE_TABLE_NAME);
			} catch (Exception ex) {

			}
			// Recreates all three tables and seeds them, as on a fresh install.
			onCreate(db);
		} else {
			// From version 6 on, only built-in rows (custom = 0) are removed and then re-seeded,
			// so user rows survive. Their _id values are kept; re-seeded guns and ammo get new ones,
			// and the ammo types their fixed ids 1 to 4.
			db.execSQL("DELETE FROM " + GUNS_TABLE_NAME + " WHERE custom = 0");
			db.execSQL("DELETE FROM " + AMMO_TABLE_NAME + " WHERE custom = 0");
			db.execSQL("DELETE FROM " + AMMOTYPE_TABLE_NAME + " WHERE custom = 0");
			// After the three deletes, populate runs again on the emptied built-in slots and adds
			// the seeded rows back.
			populate(db);
		}
	}

	/**
	 * Calls getWritableDatabase only on the first call; later calls reuse the cached handle. That
	 * first call can run onCreate or onUpgrade.
	 */
	public void open () {
		if (db == null) {
			db = this.getWritableDatabase();
		}
	}

	@Override
	public void close () {
		// Closes the handle cached by open(); if open() was never called, it does nothing.
		if (db != null) {
			db.close();
		}
	}

	public Cursor fetchAllGunDescs() {
		// Sorting on "custom desc" puts user rows (1) ahead of built-in rows (0); rows sharing a
		// flag come in no set order. Only _id, name and desc are returned, as a list needs.
		return db.query (GUNS_TABLE_NAME, new String [] {"_id", "name", "desc"}, null, null, null,
				null, "custom desc");
	}

	public Cursor fetchAllAmmoDescsOfType(int ammoType) {
		// The type id is written into the WHERE text; a type with no ammo rows gives an empty
		// Cursor, not null.
		return db.query(AMMO_TABLE_NAME, new String [] {"_id", "name", "desc"},
				"type = " + Integer.toString(ammoType), null, null, null, "custom desc");
	}

	public Cursor fetchAllAmmoDescs() {
		// The inner JOIN keeps only ammo whose type matches an ammotype _id, so ammo left behind
		// by deleteAmmoType drops out of this list.
		String ammoDescsQuery =
				"SELECT a._id, a.name, a.desc, b.name as typename "
				+ "FROM " + AMMO_TABLE_NAME + " a "
				+ "JOIN " + AMMOTYPE_TABLE_NAME + " b ON a.type = b._id "
				+ "ORDER BY type, a.custom desc";
		return db.rawQuery(ammoDescsQuery, null);
	}

	public Cursor fetchGun (long id) {
		// Returns at most one row, since _id is the primary key; a missing id gives an empty
		// Cursor, read positionally with the GUNS_ constants.
		return db.query(GUNS_TABLE_NAME,
				new String [] {"_id", "name", "ndice", "dieSize", "bonus", "useSOM", "AP",
						"ammoType", "special", "custom", "desc"},
				"_id = " + Long.toString(id), null, null, null, null);
	}

	/**
	 * Column names in SQLite are case-insensitive, so "dieSize" here reads the "diesize" column;
	 * positions match the AMMO_ constants.
	 */
	public Cursor fetchAmmo (long id) {
		return db.query (AMMO_TABLE_NAME,
				new String [] {"_id", "type", "name", "ndice", "dieSize", "bonus", "apmod",
						"special", "custom", "desc"},
				"_id = " + Long.toString(id), null, null, null, null);
	}

	public void updateAmmo (long ammoId, String name, long ammoType, int numDice, int dieSize,
							int additionalDamage, int AP, int special, String damageCode) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("type", ammoType);
		cv.put("ndice", numDice);
		cv.put("dieSize", dieSize);
		cv.put("bonus", additionalDamage);
		cv.put("apmod", AP);
		cv.put("special", special);
		cv.put("desc", damageCode);
		// Setting custom to 1 makes even an edited built-in row count as a user row, so the
		// upgrade delete keeps it and the desc sort lists it first.
		cv.put("custom", 1);
		// An id that matches no row changes nothing and raises no error.
		db.update(AMMO_TABLE_NAME, cv, "_id = " + Long.toString(ammoId), null);
	}

	public long newAmmo (String name, long ammoType, int numDice, int dieSize,
							int additionalDamage, int AP, int special, String damageCode) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("type", ammoType);
		cv.put("ndice", numDice);
		cv.put("dieSize", dieSize);
		cv.put("bonus", additionalDamage);
		cv.put("apmod", AP);
		cv.put("special", special);
		cv.put("desc", damageCode);
		cv.put("custom", 1);
		// Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; the _id
		// itself is picked by SQLite.
		return db.insert(AMMO_TABLE_NAME, null, cv);
	}

	/**
	 * Removes only the ammo row; guns keep their ammoType values, since those point at ammo types,
	 * not ammo rows.
	 */
	public void deleteAmmo (long ammoId) {
		db.delete(AMMO_TABLE_NAME, "_id = " + Long.toString(ammoId), null);
	}

	/**
	 * With allButNone true, "_id > 1" leaves out 'None' (id 1). Ids 2 to 4 and any custom type
	 * from 5 up stay in the list.
	 */
	public Cursor fetchAmmoTypes(boolean allButNone) {
		Cursor c;
		if (allButNone) {
			c = db.query(AMMOTYPE_TABLE_NAME, new String[] {"_id", "name"},
					"_id > 1", null, null, null, null);
		} else {
			c = db.query(AMMOTYPE_TABLE_NAME, new String[] {"_id", "name"},
					null, null, null, null, null);
		}
		// The Cursor has only _id and name, in that order, with no ORDER BY.
		return c;
	}

	/**
	 * Writes every editable column and sets custom to 1, so the edited gun survives onUpgrade's
	 * re-seed.
	 */
	public void updateWeapon(long weaponId, String name, long ammoType, int numDice, int dieSize,
							 int additionalDamage, boolean useSOM, int AP, int special,
							 String damageCode) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// "ammotype" matches the "ammoType" column because SQLite column names ignore case.
		cv.put("ammotype", ammoType);
		cv.put("ndice", numDice);
		cv.put("dieSize", dieSize);
		cv.put("bonus", additionalDamage);
		// A Boolean is bound as 1 or 0, the same form the seeded useSOM values take.
		cv.put("useSOM", useSOM);
		cv.put("AP", AP);
		cv.put("special", special);
		cv.put("desc", damageCode);
		cv.put("custom", 1);
		db.update(GUNS_TABLE_NAME, cv, "_id = " + Long.toString(weaponId), null);
	}

	/**
	 * Returns the new row id, or -1 on failure; the new gun is flagged custom = 1.
	 */
	public long newWeapon(String name, long ammoType, int numDice, int dieSize,
							 int additionalDamage, boolean useSOM, int AP, int special,
							 String damageCode) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("ammotype", ammoType);
		cv.put("ndice", numDice);
		cv.put("dieSize", dieSize);
		cv.put("bonus", additionalDamage);
		cv.put("useSOM", useSOM);
		cv.put("AP", AP);
		cv.put("special", special);
		cv.put("desc", damageCode);
		cv.put("custom", 1);
		return db.insert(GUNS_TABLE_NAME, null, cv);
	}

	/**
	 * Deleting a built-in gun lasts only until the next onUpgrade, since populate inserts it
	 * again.
	 */
	public void deleteWeapon (long weaponId) {
		db.delete(GUNS_TABLE_NAME, "_id = " + Long.toString(weaponId), null);
	}

	/**
	 * Ammo and guns that use this type id are not touched; their type values stay as they were.
	 */
	public void deleteAmmoType(long ammoType) {
		db.delete(AMMOTYPE_TABLE_NAME, "_id = " + Long.toString(ammoType), null);
	}

	/**
	 * The new type gets the next rowid SQLite picks, so after seeding it is 5 or above and does
	 * not collide with the fixed ids 1 to 4.
	 */
	public long newAmmoType (String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("custom", 1);
		return db.insert(AMMOTYPE_TABLE_NAME, null, cv);
	}

	public void updateAmmoType(long ammoType, String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// Any renamed type, seeded or not, is set to custom = 1 along with its name.
		cv.put("custom", 1);
		db.update(AMMOTYPE_TABLE_NAME, cv, "_id = " + Long.toString(ammoType), null);
	}

	public Cursor fetchAmmoType(long id) {
		// Includes custom, so the AMMOTYPE_ index constants (0 to 2) fit this Cursor;
		// fetchAmmoTypes has no third column.
		return db.query(AMMOTYPE_TABLE_NAME, new String[]{"_id", "name", "custom"},
				"_id = " + Long.toString(id), null, null, null, null);
	}
}
