/*
 * Extends the upload check response with an optional mult_upload block that carries the bucket,
 * endpoint, path and temporary credentials for a multi-part upload. MultUploadEntity.isValid
 * depends on StsBean.isValid, and callers should test it before using any value. Validation only
 * checks for null, so empty strings pass.
 */
package com.lanreza.starhalo.entity;

import com.ixnobex.feature.comment.publish.entity.CheckUploadEntity;

public class CheckUploadExtEntity extends CheckUploadEntity {

    private MultUploadEntity mult_upload;

    public MultUploadEntity getMult_upload() {
        return mult_upload;
    }

    public void setMult_upload(MultUploadEntity mult_upload) {
        this.mult_upload = mult_upload;
    }

    /**
     * Groups the bucket, endpoint, path and sts credentials for the multi upload.
     */
    public static class MultUploadEntity {

        private StsBean sts;
        private String bucket_name;
        private String endpoint;
        private String mult_path;

        /**
         * True only when bucket_name, endpoint, mult_path and sts are all non-null and sts itself
         * reports valid; one missing field rejects the whole block.
         */
        public boolean isValid() {
            if (bucket_name != null &&
                    endpoint != null &&
                    mult_path != null &&
                    sts != null && sts.isValid()) {
                return true;
            }
            return false;
        }

        public StsBean getSts() {
            return sts;
        }

        public void setSts(StsBean sts) {
            this.sts = sts;
        }

        public String getBucket_name() {
            return bucket_name;
        }

        public void setBucket_name(String bucket_name) {
            this.bucket_name = bucket_name;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getMult_path() {
            return mult_path;
        }

        public void setMult_path(String mult_path) {
            this.mult_path = mult_path;
        }

        /**
         * Field names keep their capitalised form, and the getters and setters mirror it.
         */
        public static class StsBean {

            private String AccessKeyId;
            private String AccessKeySecret;
            private String Expiration;
            private String SecurityToken;

            /**
             * Requires the key id, key secret and security token to be non-null. Expiration is not
             * checked, so an entry with no expiry still counts as valid.
             */
            public boolean isValid() {
                if (AccessKeyId != null &&
                    AccessKeySecret != null &&
                    SecurityToken != null) {

                    return true;
                }
                return false;
            }

            public String getAccessKeyId() {
                return AccessKeyId;
            }

            public void setAccessKeyId(String AccessKeyId) {
                this.AccessKeyId = AccessKeyId;
            }

            public String getAccessKeySecret() {
                return AccessKeySecret;
            }

            public void setAccessKeySecret(String AccessKeySecret) {
                this.AccessKeySecret = AccessKeySecret;
            }

            public String getExpiration() {
                return Expiration;
            }

            public void setExpiration(String Expiration) {
                this.Expiration = Expiration;
            }

            public String getSecurityToken() {
                return SecurityToken;
            }

            public void setSecurityToken(String SecurityToken) {
                this.SecurityToken = SecurityToken;
            }
        }
    }
}
