/*
 * Parses file resources into File objects. Five attributes (source_ip, md5, content_type, name and
 * expires_at) are kept as strings, and file_size is read as an int through readInt. Names outside
 * that set, matched case-sensitively, are skipped by BaseStreamParser.skipValue.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.File;
import com.elrinix.pco.models.Files;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Handles transformation of PCO API JSON strings into {@link File} objects
 *
 * @see File
 * @see BaseApiStreamParser
 */
public class FilesApiStreamParser extends BaseApiStreamParser<File, Files> {

    public FilesApiStreamParser() {
        super(File.class, Files.class);
    }

    @Override
    protected void readAttribute(String attributeName, JsonReader reader, File file) throws IOException {
        if (attributeName.equals("source_ip")) {
            file.setSourceIp(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("md5")) {
            file.setMd5(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("content_type")) {
            file.setContentType(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("file_size")) {
            // file_size is the only numeric field here, so its JSON value must be readable by
            // BaseStreamParser.readInt, unlike the string attributes around it.
            file.setFileSize(BaseStreamParser.readInt(reader));
        } else if (attributeName.equals("name")) {
            file.setName(BaseStreamParser.readString(reader));
        } else if (attributeName.equals("expires_at")) {
            file.setExpiresAt(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
