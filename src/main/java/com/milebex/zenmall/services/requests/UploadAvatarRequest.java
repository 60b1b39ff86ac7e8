/*
 * Uploads an image, picked by content Uri, as the user's avatar and returns the server's
 * description of the stored file. loadDataFromNetwork reads the whole content into memory through
 * getBytes and wraps the bytes as a named multipart part. It sends that part by POST to the avatar
 * endpoint under the fixed base address, with a bearer authorization header. Jackson then turns
 * the JSON reply into an Attachment.
 */
package com.milebex.zenmall.services.requests;

import android.content.Context;
import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class UploadAvatarRequest extends SpringAndroidSpiceRequest<Attachment> {
    /**
     * Used only for its content resolver, which opens the Uri.
     */
    private Context context;
    private Uri uri;
    private static final String BASE_URI = "https://api.shop.example/";

    public UploadAvatarRequest(Context context, Uri uri) {
        super(Attachment.class);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Attachment loadDataFromNetwork() throws Exception {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // The token is read from Utils inside loadDataFromNetwork, so each run uses the value
        // Utils returns at that moment.
        headers.setAuthorization(new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Bearer " + Utils.getAccessToken();
            }
        });

        final InputStream iStream   =
                context.getContentResolver().openInputStream(uri);
        byte[] data;
        // Closing in finally releases the stream even when reading throws; the exception still
        // propagates and fails the request.
        try {
            data = getBytes(iStream);
        } finally {
            iStream.close();
        }

        final MultiValueMap<String, Object> formData =
                new LinkedMultiValueMap<>();
        // A plain ByteArrayResource has no filename; overriding getFilename makes the form
        // converter write this part as a file named avatar.jpg, whatever the real image format is.
        Resource resource = new ByteArrayResource(data){
            @Override
            public String getFilename() throws IllegalStateException {
                return "avatar.jpg";
            }
        };

        formData.add("file", resource);
        final HttpEntity<MultiValueMap<String, Object>> requestEntity =
                new HttpEntity<MultiValueMap<String, Object>>(formData, headers);

        // FormHttpMessageConverter writes the multipart map, and the Jackson converter reads the
        // JSON body into Attachment; StringHttpMessageConverter handles plain text.
        getRestTemplate().getMessageConverters().add(
                new FormHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(
                new MappingJacksonHttpMessageConverter());
        getRestTemplate().getMessageConverters().add(
                new StringHttpMessageConverter());

        ResponseEntity<Attachment> responseEntity =
                getRestTemplate().exchange(
                        BASE_URI + "api/v1/avatar",
                        HttpMethod.POST, requestEntity, Attachment.class);
        return responseEntity.getBody();
    }

    /**
     * Copies the stream into a byte array in chunks of up to 1024 bytes until read returns -1. For
     * example, 2500 bytes might arrive as reads of 1024, 1024 and 452 and give a 2500-byte array,
     * while an empty stream gives an empty array. The caller owns the stream and closes it.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1)
            byteBuffer.write(buffer, 0, len);

        return byteBuffer.toByteArray();
    }

}
