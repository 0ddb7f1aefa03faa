/*
 * Builds, checks and serves the SQLite schema behind CallPointerDatabase through Room.
 * createOpenDelegate returns the object Room drives while it opens a connection. That object
 * creates eight tables and their unique indexes on a fresh database, drops them when asked, hooks
 * up change tracking on open, and on validation reads each table back and compares it with an
 * expected description built in code. createInvalidationTracker and clearAllTables name the same
 * eight tables, and the five DAO accessors each hand out one lazily built DAO bound to this
 * database. The table list, the CREATE statements, the validation entries, the schema version and
 * the identity hash have to change together.
 */
package com.synovia.callpointer.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Silences class-naming checks for the underscore in CallPointerDatabase_Impl; it has no effect at
 * run time.
 */
@Suppress(names = ["CLASS_NAME_INCORRECT", "ktlint:standard:class-naming"])
public class CallPointerDatabase_Impl : CallPointerDatabase() {
  /**
   * Kotlin's lazy uses synchronized mode by default, so each DAO is built at most once, on first
   * access, even when several threads ask at the same moment; the implementation receives this
   * database as its constructor argument.
   */
  private val _assignmentCandidateDao: Lazy<AssignmentCandidateDao> = lazy {
    AssignmentCandidateDao_Impl(this)
  }

  /**
   * PlaceDao follows the same pattern, built on the first call to placeDao(), so a DAO that is
   * never asked for is never built.
   */
  private val _placeDao: Lazy<PlaceDao> = lazy {
    PlaceDao_Impl(this)
  }

  private val _fieldLogDao: Lazy<FieldLogDao> = lazy {
    FieldLogDao_Impl(this)
  }

  private val _fieldTestDao: Lazy<FieldTestDao> = lazy {
    FieldTestDao_Impl(this)
  }

  private val _fieldTraceDao: Lazy<FieldTraceDao> = lazy {
    FieldTraceDao_Impl(this)
  }

  /**
   * Room asks for this delegate when it sets up connection handling; each call returns a new
   * anonymous delegate whose only state is the version and the two hashes passed to
   * RoomOpenDelegate.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 11 is the schema version handed to Room, followed by two identity hashes. The first hash
    // must stay identical to the one createAllTables writes to room_master_table. If the stored hash
    // and this one disagree on open, Room treats the schema as changed.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(11,
        "b3481f24cb0837813a19952d6eaf3987", "20de65214a3e683154ca7ca8eb70a815") {
      // Runs only for a database that has no schema yet, before onCreate. Each statement uses IF
      // NOT EXISTS, so running it against a file that already has one of these tables leaves that
      // table as it is and adds no missing columns. Each table is created before its unique index,
      // because CREATE INDEX needs the table to exist.
      public override fun createAllTables(connection: SQLiteConnection) {
        // The places key is an INTEGER id, unlike every other table here, which uses a TEXT key.
        // createdAt and updatedAt are TEXT in this table but INTEGER in the log tables. The places
        // validation expects TEXT, so changing the type needs a matching migration.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `places` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `customTypeName` TEXT, `address` TEXT, `roadAddress` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `memo` TEXT, `visitCount` INTEGER NOT NULL, `popularityScore` REAL NOT NULL, `isPopular` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` TEXT, `updatedAt` TEXT, PRIMARY KEY(`id`))")
        // callType defaults to 'UNKNOWN', so inserts that leave the column out still satisfy NOT
        // NULL. Its validation entry expects this exact default, quotes included.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `LifecycleLog` (`callType` TEXT NOT NULL DEFAULT 'UNKNOWN', `id` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `sourceApp` TEXT NOT NULL, `anonymizedCallRef` TEXT NOT NULL, `lifecycleStage` TEXT NOT NULL, `observedAt` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `activityClass` TEXT, `sourceType` TEXT, `confidence` TEXT, `amount` INTEGER, `gross` INTEGER, `fee` INTEGER, `net` INTEGER, `companyId` INTEGER, `companyFieldPresent` INTEGER NOT NULL, `officePhoneFieldPresent` INTEGER NOT NULL, `completionButtonPresent` INTEGER NOT NULL, `completionEvidenceCode` TEXT, `lifecycleResult` TEXT NOT NULL, `missingStages` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Allows one row per (sessionId, lifecycleStage) pair. A second row with sessionId s1 and
        // a stage already stored for s1 breaks the constraint, and the insert fails unless the
        // inserting statement uses a conflict strategy such as REPLACE or IGNORE. Both columns are
        // NOT NULL, so SQLite's rule that NULLs never collide in a unique index does not weaken
        // this.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_LifecycleLog_sessionId_lifecycleStage` ON `LifecycleLog` (`sessionId`, `lifecycleStage`)")
        // The four NOT NULL columns iconVariant, callmanerVariant, logiVariant and callType carry
        // DEFAULT 'UNKNOWN', so an INSERT that omits them still passes. sessionId,
        // anonymizedCallRef and most measures are nullable here. The key is the TEXT id, and
        // eventId gets its own unique index below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FieldWorkEventLog` (`routeTimeJson` TEXT, `iconVariant` TEXT NOT NULL DEFAULT 'UNKNOWN', `callmanerVariant` TEXT NOT NULL DEFAULT 'UNKNOWN', `logiVariant` TEXT NOT NULL DEFAULT 'UNKNOWN', `callType` TEXT NOT NULL DEFAULT 'UNKNOWN', `id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `sessionId` TEXT, `sourceApp` TEXT NOT NULL, `eventType` TEXT NOT NULL, `observedAt` INTEGER NOT NULL, `anonymizedCallRef` TEXT, `sourceType` TEXT, `confidence` TEXT, `signalLevel` TEXT, `evaluationMode` TEXT, `displayedAmount` INTEGER, `displayedUnit` TEXT, `amountBasis` TEXT, `estimatedDriveMinutes` INTEGER, `wonPerMinute` REAL, `pickupDistanceKm` REAL, `distanceType` TEXT, `destinationContextStatus` TEXT, `callZoneCount` INTEGER, `deliveryCount` INTEGER, `gross` INTEGER, `fee` INTEGER, `net` INTEGER, `paymentType` TEXT, `companyId` INTEGER, `companyMatched` INTEGER NOT NULL, `multiWindow` INTEGER NOT NULL, `visibleSupportedWindowCount` INTEGER, `activeSupportedApps` TEXT, `createdAt` INTEGER NOT NULL, `serverTripId` INTEGER, `firstSeenAt` INTEGER, `signalReasons` TEXT, `contextFailureReason` TEXT, `completedAt` INTEGER, PRIMARY KEY(`id`))")
        // Adds a second uniqueness rule beside the id key. Two rows with different ids but the
        // same eventId cannot both exist, so a repeated event is rejected or resolved by the
        // inserting statement's conflict strategy instead of being stored twice.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_FieldWorkEventLog_eventId` ON `FieldWorkEventLog` (`eventId`)")
        // Every column is NOT NULL and none has a default, so each insert must supply all seven
        // values.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `CallIdentityLink` (`id` TEXT NOT NULL, `sourceApp` TEXT NOT NULL, `preAssignCallRef` TEXT NOT NULL, `assignedCallRef` TEXT NOT NULL, `linkedAt` INTEGER NOT NULL, `linkEvidence` TEXT NOT NULL, `confidence` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Allows one link per (sourceApp, preAssignCallRef, assignedCallRef) triple. Only the full
        // triple has to be unique, so one preAssignCallRef can still link to several different
        // assignedCallRef values.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CallIdentityLink_sourceApp_preAssignCallRef_assignedCallRef` ON `CallIdentityLink` (`sourceApp`, `preAssignCallRef`, `assignedCallRef`)")
        // Keyed by transitionUuid, with no secondary index. multiWindow,
        // visibleSupportedWindowCount, activeSupportedApps, windowCount and triggerType are all
        // NOT NULL without defaults, so every insert must supply each of them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ScreenTransitionLog` (`transitionUuid` TEXT NOT NULL, `sourceApp` TEXT NOT NULL, `callType` TEXT NOT NULL, `observedAt` INTEGER NOT NULL, `previousScreenState` TEXT NOT NULL, `currentScreenState` TEXT NOT NULL, `previousScreenCode` TEXT, `currentScreenCode` TEXT, `packageName` TEXT NOT NULL, `activityClass` TEXT, `sourceType` TEXT, `confidence` TEXT, `anonymizedCallRef` TEXT, `sessionRef` TEXT, `multiWindow` INTEGER NOT NULL, `visibleSupportedWindowCount` INTEGER NOT NULL, `activeSupportedApps` TEXT NOT NULL, `windowCount` INTEGER NOT NULL, `triggerType` TEXT NOT NULL, PRIMARY KEY(`transitionUuid`))")
        // Keyed by clientUuid and has no index besides the primary key, so a query that filters by
        // ownerId or kind scans the whole table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FieldTestPending` (`clientUuid` TEXT NOT NULL, `ownerId` INTEGER NOT NULL, `kind` TEXT NOT NULL, `observedAt` INTEGER NOT NULL, `revisionAt` INTEGER NOT NULL, `payload` TEXT NOT NULL, PRIMARY KEY(`clientUuid`))")
        // Keyed by a TEXT id, with ownerId, observedAt and priority as NOT NULL INTEGER columns.
        // There is no index on any of them, so a query that filters or sorts by them scans the
        // table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FieldTraceLog` (`id` TEXT NOT NULL, `ownerId` INTEGER NOT NULL, `observedAt` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `payload` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Rows pair a TEXT id key with owner and identityKey; the unique index below makes (owner,
        // identityKey) a second key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AssignmentCandidateRow` (`id` TEXT NOT NULL, `owner` TEXT NOT NULL, `identityKey` TEXT NOT NULL, `payload` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Example: owner A with identityKey k and owner B with identityKey k can coexist, but a
        // second A/k row with a different id breaks the constraint.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AssignmentCandidateRow_owner_identityKey` ON `AssignmentCandidateRow` (`owner`, `identityKey`)")
        // Room reads identity_hash from this table on later opens and compares it with the
        // delegate's hashes; when they differ, the open stops with an error instead of using the
        // file.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single bookkeeping row even if createAllTables runs again. The
        // hash written here has to match RoomOpenDelegate's first hash character for character.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3481f24cb0837813a19952d6eaf3987')")
      }

      // Used when Room rebuilds the schema instead of migrating it, for example under a
      // destructive fallback. It drops the same eight tables createAllTables makes, and their
      // indexes go with them. room_master_table is left in place, and createAllTables later
      // overwrites its row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        // The drop order does not matter, because no table has a foreign key to another; every
        // foreign-key set in onValidateSchema is empty.
        connection.execSQL("DROP TABLE IF EXISTS `places`")
        connection.execSQL("DROP TABLE IF EXISTS `LifecycleLog`")
        connection.execSQL("DROP TABLE IF EXISTS `FieldWorkEventLog`")
        connection.execSQL("DROP TABLE IF EXISTS `CallIdentityLink`")
        connection.execSQL("DROP TABLE IF EXISTS `ScreenTransitionLog`")
        connection.execSQL("DROP TABLE IF EXISTS `FieldTestPending`")
        connection.execSQL("DROP TABLE IF EXISTS `FieldTraceLog`")
        connection.execSQL("DROP TABLE IF EXISTS `AssignmentCandidateRow`")
      }

      // Wires the invalidation tracker to this connection on every open, so observers of the
      // tables listed in createInvalidationTracker are told about writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Before migrations run, removes the triggers Room uses to keep FTS tables in sync.
      // createAllTables makes no FTS tables, so this step only acts if such triggers already exist
      // in the file.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit =
          dropFtsSyncTriggers(connection)

      // Checks the eight tables one after another. For each, it builds the expected TableInfo from
      // column, foreign-key and index descriptions, reads the real one from the connection, and
      // returns a failed result at the first mismatch. The message names only that first table, so
      // after one fix a later table may still fail on the next open. Room runs this after
      // migrations, and a failed result stops the open with this message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each map key must equal the Column's name. TableInfo equality compares the maps, so a
        // key spelled differently from its name would look like a missing column.
        val _columnsPlaces: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // primaryKeyPosition 1 marks id as the first and only key column, and 0 on every other
        // column means that column is not part of the key. A composite key would number its
        // columns 1, 2 and so on.
        _columnsPlaces.put("id", TableInfo.Column(
            name = "id",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPlaces.put("name", TableInfo.Column(
            name = "name",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // name and type are the NOT NULL TEXT columns of places that have no default, so every
        // place needs both. The column called type is unrelated to the type argument of
        // TableInfo.Column, which holds the SQL type.
        _columnsPlaces.put("type", TableInfo.Column(
            name = "type",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // customTypeName, address and roadAddress are nullable TEXT here, matching the CREATE
        // statement, where they lack NOT NULL.
        _columnsPlaces.put("customTypeName", TableInfo.Column(
            name = "customTypeName",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPlaces.put("address", TableInfo.Column(
            name = "address",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPlaces.put("roadAddress", TableInfo.Column(
            name = "roadAddress",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // latitude and longitude are REAL NOT NULL with no default, so a place row must always
        // carry both coordinates.
        _columnsPlaces.put("latitude", TableInfo.Column(
            name = "latitude",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPlaces.put("longitude", TableInfo.Column(
            name = "longitude",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPlaces.put("memo", TableInfo.Column(
            name = "memo",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // visitCount allows neither NULL nor a default, so every insert into places must supply
        // it.
        _columnsPlaces.put("visitCount", TableInfo.Column(
            name = "visitCount",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // popularityScore and isPopular are independent NOT NULL columns; the schema has no rule
        // that computes one from the other.
        _columnsPlaces.put("popularityScore", TableInfo.Column(
            name = "popularityScore",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPlaces.put("isPopular", TableInfo.Column(
            name = "isPopular",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPlaces.put("isActive", TableInfo.Column(
            name = "isActive",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // The expected type is TEXT, matching the places CREATE statement. Storing epoch numbers
        // here instead would need a migration, because validation compares declared types.
        _columnsPlaces.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsPlaces.put("updatedAt", TableInfo.Column(
            name = "updatedAt",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // places has no foreign keys and no index beyond its primary key, so both sets stay empty.
        // An index added to the table by a migration but not listed here would make this
        // comparison fail.
        val _foreignKeysPlaces: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaces: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaces: TableInfo = TableInfo("places", _columnsPlaces, _foreignKeysPlaces,
            _indicesPlaces)
        val _existingPlaces: TableInfo = TableInfo.read(connection, "places")
        // On a mismatch, the result carries the table name, the entity class name and both
        // descriptions, Expected first and Found second, so the differing column or index can be
        // found by reading the two side by side.
        if (!_infoPlaces.equals(_existingPlaces)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |places(com.synovia.callpointer.data.local.PlaceEntity).
              | Expected:
              |""".trimMargin() + _infoPlaces + """
              | Found:
              |""".trimMargin() + _existingPlaces)
        }
        // The LifecycleLog expectations have to mirror its CREATE statement one for one:
        // name, type, nullability, key position and default.
        val _columnsLifecycleLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLifecycleLog.put("callType", TableInfo.Column(
            name = "callType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'UNKNOWN'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // id is the TEXT key at position 1 even though callType comes before it in the CREATE
        // statement; the key position does not depend on where the column sits in the table.
        _columnsLifecycleLog.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // sessionId and lifecycleStage are both NOT NULL and together make up the unique index
        // checked below.
        _columnsLifecycleLog.put("sessionId", TableInfo.Column(
            name = "sessionId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // sourceApp is NOT NULL TEXT in all four tables that have it: LifecycleLog,
        // FieldWorkEventLog, CallIdentityLink and ScreenTransitionLog.
        _columnsLifecycleLog.put("sourceApp", TableInfo.Column(
            name = "sourceApp",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // anonymizedCallRef is required in this table but nullable in FieldWorkEventLog and
        // ScreenTransitionLog.
        _columnsLifecycleLog.put("anonymizedCallRef", TableInfo.Column(
            name = "anonymizedCallRef",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("lifecycleStage", TableInfo.Column(
            name = "lifecycleStage",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // observedAt is NOT NULL INTEGER in every table that has it: LifecycleLog,
        // FieldWorkEventLog, ScreenTransitionLog, FieldTestPending and FieldTraceLog.
        _columnsLifecycleLog.put("observedAt", TableInfo.Column(
            name = "observedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("packageName", TableInfo.Column(
            name = "packageName",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // packageName must be present while activityClass may be NULL, the same rule
        // ScreenTransitionLog uses.
        _columnsLifecycleLog.put("activityClass", TableInfo.Column(
            name = "activityClass",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("sourceType", TableInfo.Column(
            name = "sourceType",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("confidence", TableInfo.Column(
            name = "confidence",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // amount, gross, fee, net and companyId are nullable INTEGER columns, so a row may leave
        // any of them NULL. The schema has no CHECK that ties net to gross and fee.
        _columnsLifecycleLog.put("amount", TableInfo.Column(
            name = "amount",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("gross", TableInfo.Column(
            name = "gross",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("fee", TableInfo.Column(
            name = "fee",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("net", TableInfo.Column(
            name = "net",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("companyId", TableInfo.Column(
            name = "companyId",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // The three ...Present columns are NOT NULL INTEGER with no default, so every insert must
        // set each of them.
        _columnsLifecycleLog.put("companyFieldPresent", TableInfo.Column(
            name = "companyFieldPresent",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("officePhoneFieldPresent", TableInfo.Column(
            name = "officePhoneFieldPresent",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("completionButtonPresent", TableInfo.Column(
            name = "completionButtonPresent",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("completionEvidenceCode", TableInfo.Column(
            name = "completionEvidenceCode",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // lifecycleResult is required on every row, while completionEvidenceCode above may be
        // NULL.
        _columnsLifecycleLog.put("lifecycleResult", TableInfo.Column(
            name = "lifecycleResult",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("missingStages", TableInfo.Column(
            name = "missingStages",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsLifecycleLog.put("updatedAt", TableInfo.Column(
            name = "updatedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // LifecycleLog declares no foreign keys, so the database does not check sessionId against
        // any other table.
        val _foreignKeysLifecycleLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLifecycleLog: MutableSet<TableInfo.Index> = mutableSetOf()
        // Must match the CREATE INDEX: the same index name, unique set to true, columns (sessionId,
        // lifecycleStage) in that order, both ascending. Reordering the columns counts as a
        // different index.
        _indicesLifecycleLog.add(TableInfo.Index("index_LifecycleLog_sessionId_lifecycleStage", true,
            listOf("sessionId", "lifecycleStage"), listOf("ASC", "ASC")))
        val _infoLifecycleLog: TableInfo = TableInfo("LifecycleLog", _columnsLifecycleLog,
            _foreignKeysLifecycleLog, _indicesLifecycleLog)
        val _existingLifecycleLog: TableInfo = TableInfo.read(connection, "LifecycleLog")
        if (!_infoLifecycleLog.equals(_existingLifecycleLog)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |LifecycleLog(com.synovia.callpointer.data.local.LifecycleLog).
              | Expected:
              |""".trimMargin() + _infoLifecycleLog + """
              | Found:
              |""".trimMargin() + _existingLifecycleLog)
        }
        // FieldWorkEventLog expectations, mirroring its CREATE. Its defaulted columns come first here
        // just as in the CREATE statement, but the order does not matter because columns are
        // compared by name.
        val _columnsFieldWorkEventLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // routeTimeJson is nullable TEXT; validation checks only its type and nullability, never
        // whether the stored text parses.
        _columnsFieldWorkEventLog.put("routeTimeJson", TableInfo.Column(
            name = "routeTimeJson",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // iconVariant, callmanerVariant, logiVariant and callType each expect NOT NULL with
        // default 'UNKNOWN'. If the table loses that DEFAULT while this entry still expects it,
        // FieldWorkEventLog fails validation.
        _columnsFieldWorkEventLog.put("iconVariant", TableInfo.Column(
            name = "iconVariant",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'UNKNOWN'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("callmanerVariant", TableInfo.Column(
            name = "callmanerVariant",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'UNKNOWN'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("logiVariant", TableInfo.Column(
            name = "logiVariant",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'UNKNOWN'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("callType", TableInfo.Column(
            name = "callType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'UNKNOWN'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // eventId is NOT NULL and covered by the unique index below, separately from the id key.
        _columnsFieldWorkEventLog.put("eventId", TableInfo.Column(
            name = "eventId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // Nullable here, while LifecycleLog.sessionId is NOT NULL. A field-work event may
        // exist without a session.
        _columnsFieldWorkEventLog.put("sessionId", TableInfo.Column(
            name = "sessionId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("sourceApp", TableInfo.Column(
            name = "sourceApp",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("eventType", TableInfo.Column(
            name = "eventType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("observedAt", TableInfo.Column(
            name = "observedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("anonymizedCallRef", TableInfo.Column(
            name = "anonymizedCallRef",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("sourceType", TableInfo.Column(
            name = "sourceType",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("confidence", TableInfo.Column(
            name = "confidence",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("signalLevel", TableInfo.Column(
            name = "signalLevel",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("evaluationMode", TableInfo.Column(
            name = "evaluationMode",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // displayedAmount, displayedUnit and amountBasis are separate nullable columns, so an
        // amount can be stored without a unit or a basis.
        _columnsFieldWorkEventLog.put("displayedAmount", TableInfo.Column(
            name = "displayedAmount",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("displayedUnit", TableInfo.Column(
            name = "displayedUnit",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("amountBasis", TableInfo.Column(
            name = "amountBasis",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("estimatedDriveMinutes", TableInfo.Column(
            name = "estimatedDriveMinutes",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // wonPerMinute and pickupDistanceKm are the REAL columns of this table, both nullable. The
        // schema does not derive wonPerMinute from displayedAmount or estimatedDriveMinutes, so
        // any value is stored exactly as written.
        _columnsFieldWorkEventLog.put("wonPerMinute", TableInfo.Column(
            name = "wonPerMinute",
            type = "REAL",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("pickupDistanceKm", TableInfo.Column(
            name = "pickupDistanceKm",
            type = "REAL",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("distanceType", TableInfo.Column(
            name = "distanceType",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("destinationContextStatus", TableInfo.Column(
            name = "destinationContextStatus",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // A NULL count and a count of zero are different values here; a query that treats a
        // missing count as zero needs COALESCE or something similar.
        _columnsFieldWorkEventLog.put("callZoneCount", TableInfo.Column(
            name = "callZoneCount",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("deliveryCount", TableInfo.Column(
            name = "deliveryCount",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("gross", TableInfo.Column(
            name = "gross",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("fee", TableInfo.Column(
            name = "fee",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("net", TableInfo.Column(
            name = "net",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("paymentType", TableInfo.Column(
            name = "paymentType",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("companyId", TableInfo.Column(
            name = "companyId",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // Together with id, eventId, sourceApp, eventType, observedAt and createdAt,
        // companyMatched and multiWindow are the NOT NULL columns of this table without a default,
        // so every insert must supply all eight.
        _columnsFieldWorkEventLog.put("companyMatched", TableInfo.Column(
            name = "companyMatched",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("multiWindow", TableInfo.Column(
            name = "multiWindow",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // Nullable in this table but NOT NULL in ScreenTransitionLog. The two columns share
        // a name but not a rule.
        _columnsFieldWorkEventLog.put("visibleSupportedWindowCount", TableInfo.Column(
            name = "visibleSupportedWindowCount",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // activeSupportedApps follows the same split: nullable here, NOT NULL in
        // ScreenTransitionLog.
        _columnsFieldWorkEventLog.put("activeSupportedApps", TableInfo.Column(
            name = "activeSupportedApps",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // FieldWorkEventLog keeps createdAt but has no updatedAt column, unlike LifecycleLog.
        _columnsFieldWorkEventLog.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // serverTripId, firstSeenAt, signalReasons, contextFailureReason and completedAt are
        // nullable, so rows written without them still validate and read back as NULL in those
        // columns.
        _columnsFieldWorkEventLog.put("serverTripId", TableInfo.Column(
            name = "serverTripId",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("firstSeenAt", TableInfo.Column(
            name = "firstSeenAt",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("signalReasons", TableInfo.Column(
            name = "signalReasons",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("contextFailureReason", TableInfo.Column(
            name = "contextFailureReason",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldWorkEventLog.put("completedAt", TableInfo.Column(
            name = "completedAt",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // No foreign keys, so serverTripId and companyId are plain values, not references the
        // database enforces.
        val _foreignKeysFieldWorkEventLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFieldWorkEventLog: MutableSet<TableInfo.Index> = mutableSetOf()
        // Mirrors the CREATE INDEX: a unique, ascending, one-column index on eventId under this
        // exact name.
        _indicesFieldWorkEventLog.add(TableInfo.Index("index_FieldWorkEventLog_eventId", true,
            listOf("eventId"), listOf("ASC")))
        val _infoFieldWorkEventLog: TableInfo = TableInfo("FieldWorkEventLog",
            _columnsFieldWorkEventLog, _foreignKeysFieldWorkEventLog, _indicesFieldWorkEventLog)
        val _existingFieldWorkEventLog: TableInfo = TableInfo.read(connection, "FieldWorkEventLog")
        if (!_infoFieldWorkEventLog.equals(_existingFieldWorkEventLog)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |FieldWorkEventLog(com.synovia.callpointer.data.local.FieldWorkEventLog).
              | Expected:
              |""".trimMargin() + _infoFieldWorkEventLog + """
              | Found:
              |""".trimMargin() + _existingFieldWorkEventLog)
        }
        // CallIdentityLink is checked in the same way: the expected columns, an empty foreign-key
        // set and the unique triple index, compared with what the connection reports.
        val _columnsCallIdentityLink: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCallIdentityLink.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsCallIdentityLink.put("sourceApp", TableInfo.Column(
            name = "sourceApp",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsCallIdentityLink.put("preAssignCallRef", TableInfo.Column(
            name = "preAssignCallRef",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsCallIdentityLink.put("assignedCallRef", TableInfo.Column(
            name = "assignedCallRef",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // linkedAt is the only INTEGER column of CallIdentityLink; all the other columns are TEXT.
        _columnsCallIdentityLink.put("linkedAt", TableInfo.Column(
            name = "linkedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsCallIdentityLink.put("linkEvidence", TableInfo.Column(
            name = "linkEvidence",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // confidence is NOT NULL here but nullable in LifecycleLog, FieldWorkEventLog and
        // ScreenTransitionLog.
        _columnsCallIdentityLink.put("confidence", TableInfo.Column(
            name = "confidence",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysCallIdentityLink: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCallIdentityLink: MutableSet<TableInfo.Index> = mutableSetOf()
        // Mirrors the CREATE INDEX. Column order inside the index (sourceApp, preAssignCallRef,
        // assignedCallRef) is part of the comparison.
        _indicesCallIdentityLink.add(TableInfo.Index("index_CallIdentityLink_sourceApp_preAssignCallRef_assignedCallRef",
            true, listOf("sourceApp", "preAssignCallRef", "assignedCallRef"), listOf("ASC", "ASC",
            "ASC")))
        val _infoCallIdentityLink: TableInfo = TableInfo("CallIdentityLink",
            _columnsCallIdentityLink, _foreignKeysCallIdentityLink, _indicesCallIdentityLink)
        val _existingCallIdentityLink: TableInfo = TableInfo.read(connection, "CallIdentityLink")
        if (!_infoCallIdentityLink.equals(_existingCallIdentityLink)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |CallIdentityLink(com.synovia.callpointer.data.local.CallIdentityLink).
              | Expected:
              |""".trimMargin() + _infoCallIdentityLink + """
              | Found:
              |""".trimMargin() + _existingCallIdentityLink)
        }
        val _columnsScreenTransitionLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // transitionUuid is the single key column at position 1; this table has no id column.
        _columnsScreenTransitionLog.put("transitionUuid", TableInfo.Column(
            name = "transitionUuid",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("sourceApp", TableInfo.Column(
            name = "sourceApp",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // callType expects no default here, unlike the 'UNKNOWN' default it has in LifecycleLog
        // and FieldWorkEventLog, so inserts into this table must always set it.
        _columnsScreenTransitionLog.put("callType", TableInfo.Column(
            name = "callType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("observedAt", TableInfo.Column(
            name = "observedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // Both screen states are required, while previousScreenCode and currentScreenCode may be
        // NULL.
        _columnsScreenTransitionLog.put("previousScreenState", TableInfo.Column(
            name = "previousScreenState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("currentScreenState", TableInfo.Column(
            name = "currentScreenState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("previousScreenCode", TableInfo.Column(
            name = "previousScreenCode",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("currentScreenCode", TableInfo.Column(
            name = "currentScreenCode",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("packageName", TableInfo.Column(
            name = "packageName",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("activityClass", TableInfo.Column(
            name = "activityClass",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("sourceType", TableInfo.Column(
            name = "sourceType",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("confidence", TableInfo.Column(
            name = "confidence",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("anonymizedCallRef", TableInfo.Column(
            name = "anonymizedCallRef",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // This table names its session column sessionRef, not sessionId, and allows NULL in it.
        _columnsScreenTransitionLog.put("sessionRef", TableInfo.Column(
            name = "sessionRef",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("multiWindow", TableInfo.Column(
            name = "multiWindow",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("visibleSupportedWindowCount", TableInfo.Column(
            name = "visibleSupportedWindowCount",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("activeSupportedApps", TableInfo.Column(
            name = "activeSupportedApps",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("windowCount", TableInfo.Column(
            name = "windowCount",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsScreenTransitionLog.put("triggerType", TableInfo.Column(
            name = "triggerType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // The foreign-key and index sets are empty, so ScreenTransitionLog is checked on its
        // columns and on having no extra index.
        val _foreignKeysScreenTransitionLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScreenTransitionLog: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoScreenTransitionLog: TableInfo = TableInfo("ScreenTransitionLog",
            _columnsScreenTransitionLog, _foreignKeysScreenTransitionLog,
            _indicesScreenTransitionLog)
        val _existingScreenTransitionLog: TableInfo = TableInfo.read(connection, "ScreenTransitionLog")
        if (!_infoScreenTransitionLog.equals(_existingScreenTransitionLog)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |ScreenTransitionLog(com.synovia.callpointer.data.local.ScreenTransitionLog).
              | Expected:
              |""".trimMargin() + _infoScreenTransitionLog + """
              | Found:
              |""".trimMargin() + _existingScreenTransitionLog)
        }
        // FieldTestPending and FieldTraceLog both keep their content in a NOT NULL TEXT payload
        // column; validation checks only that the column exists with that type, not what the text
        // holds.
        val _columnsFieldTestPending: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFieldTestPending.put("clientUuid", TableInfo.Column(
            name = "clientUuid",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // ownerId is NOT NULL INTEGER here and in FieldTraceLog, while AssignmentCandidateRow
        // stores its owner column as TEXT.
        _columnsFieldTestPending.put("ownerId", TableInfo.Column(
            name = "ownerId",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // kind is NOT NULL TEXT with no default, so each pending row must name one.
        _columnsFieldTestPending.put("kind", TableInfo.Column(
            name = "kind",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldTestPending.put("observedAt", TableInfo.Column(
            name = "observedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // revisionAt is NOT NULL INTEGER with no default, so each insert must supply it alongside
        // observedAt.
        _columnsFieldTestPending.put("revisionAt", TableInfo.Column(
            name = "revisionAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldTestPending.put("payload", TableInfo.Column(
            name = "payload",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysFieldTestPending: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFieldTestPending: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFieldTestPending: TableInfo = TableInfo("FieldTestPending",
            _columnsFieldTestPending, _foreignKeysFieldTestPending, _indicesFieldTestPending)
        val _existingFieldTestPending: TableInfo = TableInfo.read(connection, "FieldTestPending")
        if (!_infoFieldTestPending.equals(_existingFieldTestPending)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |FieldTestPending(com.synovia.callpointer.data.local.FieldTestPending).
              | Expected:
              |""".trimMargin() + _infoFieldTestPending + """
              | Found:
              |""".trimMargin() + _existingFieldTestPending)
        }
        val _columnsFieldTraceLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // FieldTraceLog is keyed by a TEXT id at position 1, like most tables here apart from
        // places and ScreenTransitionLog.
        _columnsFieldTraceLog.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldTraceLog.put("ownerId", TableInfo.Column(
            name = "ownerId",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldTraceLog.put("observedAt", TableInfo.Column(
            name = "observedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // priority is NOT NULL INTEGER with no CHECK constraint, so the schema accepts any value
        // that fits in SQLite's 64-bit integer storage.
        _columnsFieldTraceLog.put("priority", TableInfo.Column(
            name = "priority",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsFieldTraceLog.put("payload", TableInfo.Column(
            name = "payload",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysFieldTraceLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFieldTraceLog: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFieldTraceLog: TableInfo = TableInfo("FieldTraceLog", _columnsFieldTraceLog,
            _foreignKeysFieldTraceLog, _indicesFieldTraceLog)
        val _existingFieldTraceLog: TableInfo = TableInfo.read(connection, "FieldTraceLog")
        if (!_infoFieldTraceLog.equals(_existingFieldTraceLog)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |FieldTraceLog(com.synovia.callpointer.data.local.FieldTraceLog).
              | Expected:
              |""".trimMargin() + _infoFieldTraceLog + """
              | Found:
              |""".trimMargin() + _existingFieldTraceLog)
        }
        // AssignmentCandidateRow is the last table checked, so a mismatch here is reported only
        // after all seven earlier tables have passed.
        val _columnsAssignmentCandidateRow: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAssignmentCandidateRow.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAssignmentCandidateRow.put("owner", TableInfo.Column(
            name = "owner",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // owner and identityKey are both NOT NULL, which keeps the unique pair index below in
        // force for every row.
        _columnsAssignmentCandidateRow.put("identityKey", TableInfo.Column(
            name = "identityKey",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAssignmentCandidateRow.put("payload", TableInfo.Column(
            name = "payload",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysAssignmentCandidateRow: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAssignmentCandidateRow: MutableSet<TableInfo.Index> = mutableSetOf()
        // Mirrors the CREATE INDEX: a unique index on (owner, identityKey), both ascending.
        _indicesAssignmentCandidateRow.add(TableInfo.Index("index_AssignmentCandidateRow_owner_identityKey",
            true, listOf("owner", "identityKey"), listOf("ASC", "ASC")))
        val _infoAssignmentCandidateRow: TableInfo = TableInfo("AssignmentCandidateRow",
            _columnsAssignmentCandidateRow, _foreignKeysAssignmentCandidateRow,
            _indicesAssignmentCandidateRow)
        val _existingAssignmentCandidateRow: TableInfo = TableInfo.read(connection, "AssignmentCandidateRow")
        if (!_infoAssignmentCandidateRow.equals(_existingAssignmentCandidateRow)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |AssignmentCandidateRow(com.synovia.callpointer.data.local.AssignmentCandidateRow).
              | Expected:
              |""".trimMargin() + _infoAssignmentCandidateRow + """
              | Found:
              |""".trimMargin() + _existingAssignmentCandidateRow)
        }
        // Reached only when all eight tables match their expectations; Room then continues the
        // open.
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      // Called once the tables of a new database exist; the body is empty, so creating the schema
      // consists only of createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Empty: nothing runs here after migrations, and schema checking is left to
      // onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  /**
   * Lists the tables whose writes Room reports to observers such as Flow or LiveData queries. A
   * table left out of this list can still be written, but its observers would never be told.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so every
    // observed name is a real table.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "places", "LifecycleLog",
        "FieldWorkEventLog", "CallIdentityLink", "ScreenTransitionLog", "FieldTestPending",
        "FieldTraceLog", "AssignmentCandidateRow")
  }

  /**
   * Deletes every row from the eight tables but keeps the tables, their indexes and
   * room_master_table. false tells Room there are no foreign keys to handle while clearing, which
   * matches the empty foreign-key sets in onValidateSchema.
   */
  public override fun clearAllTables(): Unit = performClear(false, "places", "LifecycleLog",
      "FieldWorkEventLog", "CallIdentityLink", "ScreenTransitionLog", "FieldTestPending",
      "FieldTraceLog", "AssignmentCandidateRow")

  /**
   * Maps each DAO interface to the converter classes its implementation needs, taken from that
   * implementation's own list; Room checks these against the converters given to the database
   * builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AssignmentCandidateDao::class,
        AssignmentCandidateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaceDao::class, PlaceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FieldLogDao::class, FieldLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FieldTestDao::class, FieldTestDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FieldTraceDao::class, FieldTraceDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no AutoMigrationSpec has to be supplied to the builder.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no auto migrations, so moving an older file to version 11 relies on Migration objects
   * added to the database builder. Without a path, Room refuses the open unless destructive
   * fallback is enabled, which runs dropAllTables and then createAllTables.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO, so callers on any thread share one instance per
   * database object.
   */
  public override fun assignmentCandidateDao(): AssignmentCandidateDao = _assignmentCandidateDao.value

  public override fun placeDao(): PlaceDao = _placeDao.value

  public override fun fieldLogDao(): FieldLogDao = _fieldLogDao.value

  public override fun fieldTestDao(): FieldTestDao = _fieldTestDao.value

  public override fun fieldTraceDao(): FieldTraceDao = _fieldTraceDao.value
}
