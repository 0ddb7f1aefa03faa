/*
 * Keeps one JSON draft per owner in a file and drops it once it is older than a week.
 */
package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class CommunityDraftStore(private val directory: File, owner: Long) {
    private val file = File(directory,"community-$owner.json")
    /**
     * 604,800,000 ms is 7 days.
     */
    private companion object { const val MAX_AGE = 604_800_000L }
    /**
     * A missing, stale or unparsable file yields an empty object; stale files are deleted.
     */
    fun read(): JsonObject = runCatching {
        if(file.exists() && System.currentTimeMillis()-file.lastModified()<=MAX_AGE){
            JsonParser.parseString(file.readText()).asJsonObject
        } else {clear();JsonObject()}
    }.getOrDefault(JsonObject())
    /**
     * Writes to a temp file and renames it over the target; check throws if the rename fails.
     */
    fun save(v: JsonObject){directory.mkdirs();val t=File(directory,"${file.name}.tmp");t.writeText(v.toString());check(t.renameTo(file))}
    fun clear(){file.delete();File(directory,"${file.name}.tmp").delete()}
}
