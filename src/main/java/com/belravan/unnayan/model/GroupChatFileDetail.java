/*
 * Describes a shared file (type code, name, size, caption, extra text, remote URL and local URL)
 * and moves it between a Parcel, Java serialization and a compact JSON object keyed "ft" through
 * "ful". parseFileDetails reads the JSON that getFileJson and getFileJsonObject write, and it
 * needs all seven keys. The static helpers map between CONTENT_TYPE codes, file extensions and
 * drawable icons, and isDoc separates the document types from video and the rest.
 */
package com.belravan.unnayan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravan.unnayan.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatFileDetail implements Parcelable, Serializable {

	/**
	 * 10 * 1024 * 1024 is 10,485,760; the video cap below is 16 * 1024 * 1024, or 16,777,216.
	 */
	public static final int MAX_DOCUMENT_FILE_SIZE = 10 * 1024 * 1024; //max allowed file size 10 MB.
	public static final int MAX_VIDEO_FILE_SIZE = 16 * 1024 * 1024; //max allowed file size 16 MB.
	/**
	 * These short keys are shared by the writers and both parseFileDetails overloads; renaming one
	 * stops JSON written under the old key from being read.
	 */
	private static final String FILE_TYPE_JSON_KEY = "ft";
	private static final String FILE_NAME_JSON_KEY = "fn";
	private static final String FILE_SIZE_JSON_KEY = "fs";
	private static final String FILE_CAPTION_JSON_KEY = "fc";
	private static final String FILE_EXTRA_JSON_KEY = "fe";
	private static final String FILE_URL_JSON_KEY = "fu";
	private static final String FILE_LOCAL_URL_JSON_KEY = "ful";

	public static final String BLANK_URL = "";
	/**
	 * -1 is what getFileTypeByExtension returns for an extension it does not know.
	 */
	public static final int CONTENT_TYPE_INVALID = -1;
	public static final int CONTENT_TYPE_PDF = 1;
	public static final int CONTENT_TYPE_PPT = 2;
	public static final int CONTENT_TYPE_PPTX = 3;
	public static final int CONTENT_TYPE_XLS = 4;
	public static final int CONTENT_TYPE_XLSX = 5;
	public static final int CONTENT_TYPE_DOC = 6;
	public static final int CONTENT_TYPE_DOCX = 7;
	public static final int CONTENT_TYPE_TXT = 8;
	public static final int CONTENT_TYPE_MP4 = 9;
	/**
	 * This code has no extension, isDoc treats it as no document, and it gets the generic icon.
	 */
	public static final int CONTENT_TYPE_EVENT = 10;

	private Integer mFileType;
	private String mFileName;
	private String mURLLocal;
	private String mURL;
	private String mFileCaption;
	private String mFileExtra;
	private long mFileSize;

	/**
	 * Copies every field from another instance; the String references are shared, and String is
	 * immutable.
	 */
	public GroupChatFileDetail(GroupChatFileDetail groupChatFileDetail) {
		mFileType = groupChatFileDetail.mFileType;
		mFileName = groupChatFileDetail.mFileName;
		mFileSize = groupChatFileDetail.mFileSize;
		mFileCaption = groupChatFileDetail.mFileCaption;
		mFileExtra = groupChatFileDetail.mFileExtra;
		mURL = groupChatFileDetail.mURL;
		mURLLocal = groupChatFileDetail.mURLLocal;
	}

	public GroupChatFileDetail(Integer type, String name, long size, String caption, String extra, String url, String urlLocal) {
		mFileType = type;
		mFileName = name;
		mFileSize = size;
		mFileCaption = caption;
		mFileExtra = extra;
		mURL = url;
		mURLLocal = urlLocal;
	}

	/**
	 * Reads in the order writeToParcel writes: type, name, size, caption, extra, URL, local URL.
	 */
	private GroupChatFileDetail(Parcel in) {
		mFileType = in.readInt();
		mFileName = in.readString();
		mFileSize = in.readLong();
		mFileCaption = in.readString();
		mFileExtra = in.readString();
		mURL = in.readString();
		mURLLocal = in.readString();
	}

	public static final Creator<GroupChatFileDetail> CREATOR = new Creator<GroupChatFileDetail>() {
		@Override
		public GroupChatFileDetail createFromParcel(Parcel in) {
			return new GroupChatFileDetail(in);
		}

		@Override
		public GroupChatFileDetail[] newArray(int size) {
			return new GroupChatFileDetail[size];
		}
	};

	/**
	 * Every key is required, and a missing one throws JSONException to the caller; the size is
	 * read as an int and widened to the long field.
	 */
	public static GroupChatFileDetail parseFileDetails(JSONObject fileDetails) throws JSONException {
		return new GroupChatFileDetail(fileDetails.getInt(FILE_TYPE_JSON_KEY),
				fileDetails.getString(FILE_NAME_JSON_KEY),
				fileDetails.getInt(FILE_SIZE_JSON_KEY),
				fileDetails.getString(FILE_CAPTION_JSON_KEY),
				fileDetails.getString(FILE_EXTRA_JSON_KEY),
				fileDetails.getString(FILE_URL_JSON_KEY),
				fileDetails.getString(FILE_LOCAL_URL_JSON_KEY));
	}

	/**
	 * Same mapping as the JSONObject overload, but malformed text or a missing key returns null
	 * without logging.
	 */
	public static GroupChatFileDetail parseFileDetails(String fileDetailsJSONString) {
		try {
			JSONObject jsonObject = new JSONObject(fileDetailsJSONString);
			return new GroupChatFileDetail(jsonObject.getInt(FILE_TYPE_JSON_KEY),
					jsonObject.getString(FILE_NAME_JSON_KEY),
					jsonObject.getInt(FILE_SIZE_JSON_KEY),
					jsonObject.getString(FILE_CAPTION_JSON_KEY),
					jsonObject.getString(FILE_EXTRA_JSON_KEY),
					jsonObject.getString(FILE_URL_JSON_KEY),
					jsonObject.getString(FILE_LOCAL_URL_JSON_KEY));

		} catch (JSONException e) {
			return null;
		}
	}

	public String getFileCaption() {
		return mFileCaption;
	}

	public void setFileCaption(String fileCaption) {
		this.mFileCaption = fileCaption;
	}

	public String getFileExtra() {
		return mFileExtra;
	}

	public void setFileExtra(String fileExtra) {
		this.mFileExtra = fileExtra;
	}


	public String getURLLocal() {
		return mURLLocal;
	}

	public void setURLLocal(String URLLocal) {
		this.mURLLocal = URLLocal;
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String URL) {
		this.mURL = URL;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * The Integer is unboxed and widened to long, so null throws and sizes above Integer.MAX_VALUE
	 * cannot be passed here.
	 */
	public void setFileSize(Integer fileSize) {
		this.mFileSize = fileSize;
	}

	public Integer getFileType() {
		return mFileType;
	}

	public void setFileType(Integer fileType) {
		this.mFileType = fileType;
	}

	/**
	 * Matches exact lowercase extensions without a dot: "docx" gives 7, while "DOCX", ".docx" or
	 * "jpg" give CONTENT_TYPE_INVALID. A null argument throws NullPointerException.
	 */
	public static Integer getFileTypeByExtension(String fileExtension) {
		if (fileExtension.contentEquals("pdf")) {
			return CONTENT_TYPE_PDF;
		} else if (fileExtension.contentEquals("xls")) {
			return CONTENT_TYPE_XLS;
		} else if (fileExtension.contentEquals("xlsx")) {
			return CONTENT_TYPE_XLSX;
		} else if (fileExtension.contentEquals("ppt")) {
			return CONTENT_TYPE_PPT;
		} else if (fileExtension.contentEquals("pptx")) {
			return CONTENT_TYPE_PPTX;
		} else if (fileExtension.contentEquals("doc")) {
			return CONTENT_TYPE_DOC;
		} else if (fileExtension.contentEquals("docx")) {
			return CONTENT_TYPE_DOCX;
		} else if (fileExtension.contentEquals("txt")) {
			return CONTENT_TYPE_TXT;
		} else if (fileExtension.contentEquals("mp4")) {
			return CONTENT_TYPE_MP4;
		}
		return CONTENT_TYPE_INVALID;
	}

	/**
	 * The inverse of getFileTypeByExtension for codes 1 to 9; EVENT, INVALID and any other code
	 * return null, and a null argument throws when the switch unboxes it.
	 */
	public static String getFileExtensionByFileType(Integer fileType) {
		switch (fileType) {
			case CONTENT_TYPE_PDF:
				return "pdf";
			case CONTENT_TYPE_PPT:
				return "ppt";
			case CONTENT_TYPE_PPTX:
				return "pptx";
			case CONTENT_TYPE_XLS:
				return "xls";
			case CONTENT_TYPE_XLSX:
				return "xlsx";
			case CONTENT_TYPE_DOC:
				return "doc";
			case CONTENT_TYPE_DOCX:
				return "docx";
			case CONTENT_TYPE_TXT:
				return "txt";
			case CONTENT_TYPE_MP4:
				return "mp4";
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Unboxes mFileType, so it must be set; gives true for codes 1 through 8 and false for MP4,
	 * EVENT and INVALID.
	 */
	public boolean isDoc() {
		int fileType = getFileType();
		return (fileType == CONTENT_TYPE_DOC || fileType == CONTENT_TYPE_DOCX || fileType == CONTENT_TYPE_PDF || fileType == CONTENT_TYPE_PPT
				|| fileType == CONTENT_TYPE_PPTX || fileType == CONTENT_TYPE_XLS || fileType == CONTENT_TYPE_XLSX || fileType == CONTENT_TYPE_TXT);
	}

	/**
	 * Returns the text parseFileDetails(String) reads. Android's JSONObject.put leaves out a null
	 * value, so if any field is null the output lacks that key and parses back to null.
	 */
	public String getFileJson() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(FILE_TYPE_JSON_KEY, mFileType);
			jsonObject.put(FILE_NAME_JSON_KEY, mFileName);
			jsonObject.put(FILE_SIZE_JSON_KEY, mFileSize);
			jsonObject.put(FILE_CAPTION_JSON_KEY, mFileCaption);
			jsonObject.put(FILE_EXTRA_JSON_KEY, mFileExtra);
			jsonObject.put(FILE_URL_JSON_KEY, mURL);
			jsonObject.put(FILE_LOCAL_URL_JSON_KEY, mURLLocal);
			return jsonObject.toString();
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * Builds the same keys and values as getFileJson but returns the JSONObject itself, not its
	 * text.
	 */
	public JSONObject getFileJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(FILE_TYPE_JSON_KEY, mFileType);
			jsonObject.put(FILE_NAME_JSON_KEY, mFileName);
			jsonObject.put(FILE_SIZE_JSON_KEY, mFileSize);
			jsonObject.put(FILE_CAPTION_JSON_KEY, mFileCaption);
			jsonObject.put(FILE_EXTRA_JSON_KEY, mFileExtra);
			jsonObject.put(FILE_URL_JSON_KEY, mURL);
			jsonObject.put(FILE_LOCAL_URL_JSON_KEY, mURLLocal);
			return jsonObject;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mFileType is unboxed here, so it must not be null when parcelling.
		dest.writeInt(mFileType);
		dest.writeString(mFileName);
		dest.writeLong(mFileSize);
		dest.writeString(mFileCaption);
		dest.writeString(mFileExtra);
		dest.writeString(mURL);
		dest.writeString(mURLLocal);
	}

	/**
	 * Two details are equal only when all seven fields match, with null equal only to null;
	 * hashCode folds in the same fields, so equal objects hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GroupChatFileDetail that = (GroupChatFileDetail) o;

		if (mFileType != null ? !mFileType.equals(that.mFileType) : that.mFileType != null)
			return false;
		if (mFileName != null ? !mFileName.equals(that.mFileName) : that.mFileName != null)
			return false;
		if (mFileSize != that.mFileSize) return false;
		if (mFileCaption != null ? !mFileCaption.equals(that.mFileCaption) : that.mFileCaption != null)
			return false;
		if (mFileExtra != null ? !mFileExtra.equals(that.mFileExtra) : that.mFileExtra != null)
			return false;
		if (mURL != null ? !mURL.equals(that.mURL) : that.mURL != null) return false;
		return mURLLocal != null ? mURLLocal.equals(that.mURLLocal) : that.mURLLocal == null;
	}

	@Override
	public int hashCode() {
		// Each field is folded in with the multiplier 31, and a null field counts as 0.
		int result = mFileType != null ? mFileType.hashCode() : 0;
		result *= 31;
		result += mFileName != null ? mFileName.hashCode() : 0;
		result *= 31;
		// The compound += casts result + mFileSize back to int, so a size beyond the int range
		// adds only its low 32 bits.
		result += mFileSize;
		result *= 31;
		result += mFileCaption != null ? mFileCaption.hashCode() : 0;
		result *= 31;
		result += mFileExtra != null ? mFileExtra.hashCode() : 0;
		result *= 31;
		result += mURL != null ? mURL.hashCode() : 0;
		result *= 31;
		result += mURLLocal != null ? mURLLocal.hashCode() : 0;
		return result;
	}

	/**
	 * DOC and DOCX fall through to break and keep the word icon set first; every code without a
	 * case, including MP4, EVENT and INVALID, gets the generic document icon.
	 */
	public static int getIconResourceForDoc(int type) {
		int resource = R.drawable.ic_file_word;
		switch (type) {
			case GroupChatFileDetail.CONTENT_TYPE_DOC:
			case GroupChatFileDetail.CONTENT_TYPE_DOCX:
				break;
			case GroupChatFileDetail.CONTENT_TYPE_XLS:
			case GroupChatFileDetail.CONTENT_TYPE_XLSX:
				resource = R.drawable.ic_file_excel;
				break;
			case GroupChatFileDetail.CONTENT_TYPE_PDF:
				resource = R.drawable.ic_file_pdf;
				break;
			case GroupChatFileDetail.CONTENT_TYPE_TXT:
				resource = R.drawable.ic_file_text;
				break;
			case GroupChatFileDetail.CONTENT_TYPE_PPT:
			case GroupChatFileDetail.CONTENT_TYPE_PPTX:
				resource = R.drawable.ic_file_ppt;
				break;
			default:
				resource = R.drawable.ic_document;
				break;
		}
		return resource;
	}
}
