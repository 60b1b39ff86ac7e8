/*
 * Describes a file, an external link or a geographic point. It is stored as an OrmLite table row
 * linked through the pubId, messageId, userId and questionId columns, and it is also read from
 * JSON. getImageUrl prefers externalUrl; otherwise it builds an S3 address from bucket, a size
 * prefix, fileUUID and the name's suffix, while getFileUrl always builds the /d/ form. isImage and
 * getDocumentType classify the attachment by how its name ends.
 */
package com.milebex.zenmall.models;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@DatabaseTable(tableName = "Attachment")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment {

    /**
     * Values stored in attachmentType; isImage tests only FILE and EXTERNAL_URL.
     */
    public static final int FILE = 1;
    public static final int EXTERNAL_URL = 2;
    public static final int GEO = 3;

    /**
     * id = true makes this the primary key without generation, so a unique value must be set
     * before saving.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String fileUUID;
    @DatabaseField
    private int attachmentType;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private String newFileName;
    @DatabaseField
    private String externalUrl;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    /**
     * The column names come from the constants below, so queries can use the same strings.
     */
    @DatabaseField(columnName = PUB_ID_FIELD_NAME)
    private long pubId;
    @DatabaseField(columnName = MESSAGE_ID_FIELD_NAME)
    private long messageId;
    @DatabaseField
    private int userId;
    @DatabaseField(columnName = QUESTION_ID_FIELD_NAME)
    private int questionId;
    @DatabaseField
    private String bucket;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column.
     */
    @DatabaseField(columnName = MODIFY_DATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    private Date modifyDate;
    /**
     * This is not a database field, so it is not stored with the row.
     */
    public int externalUrlType;

    public static final String PUB_ID_FIELD_NAME = "pubId";
    public static final String MESSAGE_ID_FIELD_NAME = "messageId";
    /**
     * The userId column takes its default name, which equals this value.
     */
    public static final String USER_ID_FIELD_NAME = "userId";
    public static final String QUESTION_ID_FIELD_NAME = "questionId";
    public static final String MODIFY_DATE_FIELD_NAME = "modifyDate";

    /**
     * Absolute path of the local file on the phone
     */
    @DatabaseField
    public String phoneUriFilePath;

    /**
     * Runtime-only state, like bitmapOptions; neither is a column, so both are back at their
     * defaults after loading from the table.
     */
    public boolean isLoading = false;

    public BitmapFactory.Options bitmapOptions = null;

    public Attachment() {

    }

    /**
     * Builds a local file attachment whose absolute path is kept in phoneUriFilePath. newFileName
     * copies fileName so the suffix logic in getImageUrl, getFileUrl and isImage has a name to
     * work on.
     */
    public Attachment(String filePath, String fileName) {
        phoneUriFilePath = filePath;

        setAttachmentType(Attachment.FILE);
        setFileName(fileName);
        setNewFileName(fileName);
        setFileUUID("00000000-0000-0000-0000-000000000000");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileUUID() {
        return fileUUID;
    }

    public void setFileUUID(String fileUUID) {
        this.fileUUID = fileUUID;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getFileName() {
        // Never returns null; a missing name yields "empty_filename.err".
        return (fileName == null) ? "empty_filename.err" : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getPubId() {
        return pubId;
    }

    public void setPubId(long pubId) {
        this.pubId = pubId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    @JsonIgnore
    public String getImageUrl() {
        // Defaults to MEDIUM, which uses the m_ prefix.
        return getImageUrl(ImageSize.MEDIUM);
    }

    @JsonIgnore
    public String getImageUrl(ImageSize imageSize) {
        // A non-empty externalUrl is returned unchanged, whatever size is asked for.
        String result = "";

        // When externalUrl is empty, newFileName must be non-null. A name without a dot must also
        // be at least four characters long, or the substring below throws.
        if (!TextUtils.isEmpty(externalUrl)) {
            result = externalUrl;
        } else {
            // The suffix keeps its dot, e.g. ".jpg" or ".jpeg"; a name without a dot gives its last
            // four characters.
            String fileFormat = newFileName.substring(newFileName.lastIndexOf('.') < 0
                    ? newFileName.length() - 4 : newFileName.lastIndexOf('.'));
            // The switch maps SMALL, MEDIUM and LARGE to s_, m_ and l_; a null imageSize makes the
            // switch throw.
            String sizePrefix = "m_";

            switch (imageSize) {
                case SMALL:
                    sizePrefix = "s_";
                    break;
                case MEDIUM:
                    sizePrefix = "m_";
                    break;
                case LARGE:
                    sizePrefix = "l_";
                    break;
            }

            result = "https://" + bucket + ".s3.amazonaws.com/i/" + sizePrefix + fileUUID + fileFormat;
        }

        return result;
    }

    @JsonIgnore
    public String getFileUrl() {
        // Uses the same suffix as getImageUrl, but under /d/ with no size prefix. externalUrl is
        // ignored.
        String fileFormat = newFileName.substring(newFileName.lastIndexOf('.') < 0
                ? newFileName.length() - 4 : newFileName.lastIndexOf('.'));

        return "https://" + bucket + ".s3.amazonaws.com/d/" + fileUUID + fileFormat;
    }

    @JsonIgnore
    public boolean isImage() {

        // Only the lowercase endings .jpg, .jpeg and .png count, since endsWith is case-sensitive;
        // GEO and any other type give false.
        boolean result = false;

        if (attachmentType == FILE) {
            // Prefers newFileName and falls back to fileName when it is null.
            String fileName = newFileName;
            if (newFileName == null) {
                fileName = this.fileName;
            }
            if (fileName.endsWith(".jpg") ||
                    fileName.endsWith(".jpeg") ||
                    fileName.endsWith(".png")) {
                result = true;
            }
        }

        if (attachmentType == EXTERNAL_URL) {
            // externalUrl must be non-null here, and a URL with a query string after the extension
            // is not recognised.
            if (externalUrl.endsWith(".jpg") || externalUrl.endsWith(".jpeg") || externalUrl.endsWith(".png")) {
                result = true;
            }

        }

        return result;
    }

    @JsonIgnore
    public DocumentType getDocumentType() {
        // Reads the raw fileName field, not getFileName or newFileName. The checks run in order
        // and are case-sensitive, so both "A.PDF" and an unknown ending fall through to TXT.
        if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            return DocumentType.MS_WORD;
        }

        else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            return DocumentType.MS_EXCEL;
        }

        else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".pps")) {
            return DocumentType.MS_POWER_POINT;
        }

        else if (fileName.endsWith(".pdf")) {
            return DocumentType.PDF;
        }

        else {
            return DocumentType.TXT;
        }
    }

    /**
     * Chooses the s_, m_ or l_ prefix in getImageUrl.
     */
    public enum ImageSize {
        SMALL,
        MEDIUM,
        LARGE
    }

    public enum DocumentType {
        MS_WORD,
        MS_POWER_POINT,
        MS_EXCEL,
        PDF,
        TXT
    }
}
