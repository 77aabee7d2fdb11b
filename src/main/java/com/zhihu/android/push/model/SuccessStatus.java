/*
 * Models a response's success flag plus optional error details: Error holds a message, code, name
 * and an ExtraData of user-related fields. Despite the @ParcelablePlease annotation, all three
 * classes write and read their parcels by hand, so each reader must mirror its writer's order
 * exactly. SuccessStatus nests Error, and Error nests ExtraData, through writeParcelable and
 * readParcelable.
 */
package com.zhihu.android.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hannesdorfmann.parcelableplease.annotation.ParcelablePlease;

@ParcelablePlease
public class SuccessStatus implements Parcelable{
    @JsonProperty("success")
    public boolean isSuccess;
    @JsonProperty("error")
    public Error error;
    @ParcelablePlease
    public static class Error implements Parcelable {
        @JsonProperty("message")
        public String message;
        @JsonProperty("code")
        public int code;

        @JsonProperty("data")
        public ExtraData data;

        @JsonProperty("name")
        public String name;

        public Error() {
        }
        /**
         * readParcelable looks up this Creator when a parent such as SuccessStatus rebuilds a
         * nested Error.
         */
        public static final Creator<Error> CREATOR = new Creator<Error>() {
            @Override
            public Error createFromParcel(Parcel in) {
                return new Error(in);
            }

            @Override
            public Error[] newArray(int size) {
                return new Error[size];
            }
        };
        /**
         * Reads in exactly the order writeToParcel writes: message, code, data, name. ExtraData's
         * class loader is passed so that the nested class can be found while unparcelling.
         */
        protected Error(Parcel in) {
            message = in.readString();
            code = in.readInt();
            data = in.readParcelable(ExtraData.class.getClassLoader());
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(message);
            dest.writeInt(code);
            // writeParcelable records the class name before the object, and a null data is written
            // as a null marker that readParcelable turns back into null.
            dest.writeParcelable(data, flags);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @ParcelablePlease
    public static class ExtraData implements Parcelable{

        @JsonProperty("id")
        public String id;
        @JsonProperty("headline")
        public String headline;
        @JsonProperty("avatar_url")
        public String avatarUrl;
        @JsonProperty("name")
        public String name;
        @JsonProperty("hint")
        public String hint;
        @JsonProperty("gender")
        public int gender;
        @JsonProperty("email")
        public String email;
        @JsonProperty("phone_no")
        public String phoneNumber;
        @JsonProperty("url")
        public String url;

        public static final Creator<ExtraData> CREATOR = new Creator<ExtraData>() {
            @Override
            public ExtraData createFromParcel(Parcel in) {
                return new ExtraData(in);
            }

            @Override
            public ExtraData[] newArray(int size) {
                return new ExtraData[size];
            }
        };

        public ExtraData() {
        }

        /**
         * Nine reads in the same order as writeToParcel, with gender the only int among the
         * strings. Adding a field to one method but not the other shifts every later value.
         */
        protected ExtraData(Parcel in) {
            id = in.readString();
            headline = in.readString();
            avatarUrl = in.readString();
            name = in.readString();
            hint = in.readString();
            gender = in.readInt();
            email = in.readString();
            phoneNumber = in.readString();
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(headline);
            dest.writeString(avatarUrl);
            dest.writeString(name);
            dest.writeString(hint);
            dest.writeInt(gender);
            dest.writeString(email);
            dest.writeString(phoneNumber);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as a byte, true as 1 and false as 0, and the Parcel constructor
        // reads any non-zero byte back as true.
        dest.writeByte((byte) (this.isSuccess ? 1 : 0));
        dest.writeParcelable(this.error, flags);
    }

    public SuccessStatus() {
    }

    protected SuccessStatus(Parcel in) {
        this.isSuccess = in.readByte() != 0;
        // Error's class loader lets readParcelable find the nested class, and an error written as
        // null comes back as null.
        this.error = in.readParcelable(SuccessStatus.Error.class.getClassLoader());
    }

    public static final Parcelable.Creator<SuccessStatus> CREATOR = new Parcelable.Creator<SuccessStatus>() {
        @Override
        public SuccessStatus createFromParcel(Parcel source) {
            return new SuccessStatus(source);
        }

        @Override
        public SuccessStatus[] newArray(int size) {
            return new SuccessStatus[size];
        }
    };
}
