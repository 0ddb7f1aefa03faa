/*
 * Declares the Room database that holds eight entity tables at schema version 11 and hands out one
 * shared instance of it. getInstance builds the database lazily from the application context,
 * using double-checked locking on a volatile field so that concurrent callers all get the same
 * object. When an older on-disk file is opened, Room chains the registered migrations from the
 * file's version up to 11. Each migration either creates tables and unique indexes or adds columns
 * with defaults, so existing rows stay valid. Because exportSchema is false, Room writes no schema
 * JSON, and these SQL strings are the only record of the older layouts.
 */
package com.synovia.callpointer.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Changing any listed entity's columns or indexes requires raising version and adding a matching
 * Migration, because Room checks the opened schema against the entities and refuses a mismatch.
 */
@Database(
    entities = [PlaceEntity::class, LifecycleLog::class, FieldWorkEventLog::class, CallIdentityLink::class, ScreenTransitionLog::class, FieldTestPending::class, FieldTraceLog::class, AssignmentCandidateRow::class],
    version = 11,
    exportSchema = false,
)
/**
 * Room generates the subclass and the DAO implementations, so these accessors are only declared
 * here.
 */
abstract class CallPointerDatabase : RoomDatabase() {
    abstract fun placeDao(): PlaceDao
    abstract fun fieldTestDao(): FieldTestDao
    abstract fun fieldLogDao(): FieldLogDao
    abstract fun fieldTraceDao(): FieldTraceDao
    abstract fun assignmentCandidateDao(): AssignmentCandidateDao

    companion object {
        private const val DATABASE_NAME = "callpointer.db"

        /**
         * Volatile makes the write done inside the synchronized block visible to threads that take
         * the unlocked fast path in getInstance.
         */
        @Volatile
        private var instance: CallPointerDatabase? = null

        /**
         * Room validates the resulting tables against the entities after migrating, so column
         * names, types and NOT NULL flags here must match the entity definitions exactly; IF NOT
         * EXISTS lets the statement run on a file that already has the table.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `LifecycleLog` (`id` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `sourceApp` TEXT NOT NULL, `anonymizedCallRef` TEXT NOT NULL, `lifecycleStage` TEXT NOT NULL, `observedAt` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `activityClass` TEXT, `sourceType` TEXT, `confidence` TEXT, `amount` INTEGER, `gross` INTEGER, `fee` INTEGER, `net` INTEGER, `companyId` INTEGER, `companyFieldPresent` INTEGER NOT NULL, `officePhoneFieldPresent` INTEGER NOT NULL, `completionButtonPresent` INTEGER NOT NULL, `completionEvidenceCode` TEXT, `lifecycleResult` TEXT NOT NULL, `missingStages` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // At most one row per stage per session; FieldLogDao.stage inserts with REPLACE,
                // so recording the same stage again deletes the earlier row and keeps the new one.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_LifecycleLog_sessionId_lifecycleStage` ON `LifecycleLog` (`sessionId`, `lifecycleStage`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `FieldWorkEventLog` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `sessionId` TEXT, `sourceApp` TEXT NOT NULL, `eventType` TEXT NOT NULL, `observedAt` INTEGER NOT NULL, `anonymizedCallRef` TEXT, `sourceType` TEXT, `confidence` TEXT, `signalLevel` TEXT, `evaluationMode` TEXT, `displayedAmount` INTEGER, `displayedUnit` TEXT, `amountBasis` TEXT, `estimatedDriveMinutes` INTEGER, `wonPerMinute` REAL, `pickupDistanceKm` REAL, `distanceType` TEXT, `destinationContextStatus` TEXT, `callZoneCount` INTEGER, `deliveryCount` INTEGER, `gross` INTEGER, `fee` INTEGER, `net` INTEGER, `paymentType` TEXT, `companyId` INTEGER, `companyMatched` INTEGER NOT NULL, `multiWindow` INTEGER NOT NULL, `visibleSupportedWindowCount` INTEGER, `activeSupportedApps` TEXT, `createdAt` INTEGER NOT NULL, `serverTripId` INTEGER, PRIMARY KEY(`id`))")
                // Unique eventId means FieldLogDao.event with REPLACE overwrites a prior row
                // carrying the same eventId instead of duplicating it.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_FieldWorkEventLog_eventId` ON `FieldWorkEventLog` (`eventId`)")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `CallIdentityLink` (`id` TEXT NOT NULL, `sourceApp` TEXT NOT NULL, `preAssignCallRef` TEXT NOT NULL, `assignedCallRef` TEXT NOT NULL, `linkedAt` INTEGER NOT NULL, `linkEvidence` TEXT NOT NULL, `confidence` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // The unique triple keeps one link per source app and reference pair, and
                // re-linking the same pair replaces the row.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CallIdentityLink_sourceApp_preAssignCallRef_assignedCallRef` ON `CallIdentityLink` (`sourceApp`,`preAssignCallRef`,`assignedCallRef`)")
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only allows adding a NOT NULL column when a default is given, so existing
                // rows receive 'UNKNOWN'.
                db.execSQL("ALTER TABLE LifecycleLog ADD COLUMN callType TEXT NOT NULL DEFAULT 'UNKNOWN'")
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN callType TEXT NOT NULL DEFAULT 'UNKNOWN'")
                db.execSQL("CREATE TABLE IF NOT EXISTS ScreenTransitionLog (transitionUuid TEXT NOT NULL PRIMARY KEY, sourceApp TEXT NOT NULL, callType TEXT NOT NULL, observedAt INTEGER NOT NULL, previousScreenState TEXT NOT NULL, currentScreenState TEXT NOT NULL, previousScreenCode TEXT, currentScreenCode TEXT, packageName TEXT NOT NULL, activityClass TEXT, sourceType TEXT, confidence TEXT, anonymizedCallRef TEXT, sessionRef TEXT, multiWindow INTEGER NOT NULL, visibleSupportedWindowCount INTEGER NOT NULL, activeSupportedApps TEXT NOT NULL, windowCount INTEGER NOT NULL, triggerType TEXT NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS FieldTestPending (clientUuid TEXT NOT NULL PRIMARY KEY, ownerId INTEGER NOT NULL, kind TEXT NOT NULL, observedAt INTEGER NOT NULL, revisionAt INTEGER NOT NULL, payload TEXT NOT NULL)")
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN logiVariant TEXT NOT NULL DEFAULT 'UNKNOWN'")
            }
        }

        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN iconVariant TEXT NOT NULL DEFAULT 'UNKNOWN'")
            }
        }

        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // These columns are nullable with no default, so rows written before version 7
                // read back null for all four.
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN firstSeenAt INTEGER")
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN signalReasons TEXT")
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN contextFailureReason TEXT")
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN completedAt INTEGER")
            }
        }

        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN callmanerVariant TEXT NOT NULL DEFAULT 'UNKNOWN'")
            }
        }
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE FieldWorkEventLog ADD COLUMN routeTimeJson TEXT")
            }
        }
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // FieldTraceLog gets only its primary key and no secondary index.
                db.execSQL("CREATE TABLE IF NOT EXISTS FieldTraceLog (id TEXT NOT NULL PRIMARY KEY, ownerId INTEGER NOT NULL, observedAt INTEGER NOT NULL, priority INTEGER NOT NULL, payload TEXT NOT NULL)")
            }
        }
        val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS AssignmentCandidateRow (id TEXT NOT NULL PRIMARY KEY, owner TEXT NOT NULL, identityKey TEXT NOT NULL, payload TEXT NOT NULL)")
                // One candidate row per owner and identityKey pair.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_AssignmentCandidateRow_owner_identityKey ON AssignmentCandidateRow(owner,identityKey)")
            }
        }

        /**
         * The first null check skips locking once the instance exists; the second, inside the
         * lock, stops two threads that both saw null from building twice. With no destructive
         * fallback configured, opening a file whose version has no migration path to 11 fails
         * instead of wiping data.
         */
        fun getInstance(context: Context): CallPointerDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    CallPointerDatabase::class.java,
                    DATABASE_NAME,
                ).addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11)
                    .build()
                    .also { instance = it }
            }
    }
}
