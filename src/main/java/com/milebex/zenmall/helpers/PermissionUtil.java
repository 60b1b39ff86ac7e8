package com.milebex.zenmall.helpers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.milebex.zenmall.R;

/**
 * Helpers for the camera and storage permissions needed to pick an image.
 */
public class PermissionUtil {

    /**
     * Flag para la request de permisos de la camara para seleccionar la imagen
     */
    public static final int PICK_IMAGE_REQUEST_CODE = 234;

    /**
     * Permisos para acceder a la camara y acceder a la SD
     */
    public static final String[] PERMISSIONS_PICK_IMAGE = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Muestra dialogo en forma de snackbar con el resultado de todos los permisos
     * @param root CoordinatorLayout para mostrar el snackbar
     * @param grantedResults array de int que contiene el resultado de los permisos
     */
    public static void verifyPermissions(CoordinatorLayout root, int[] grantedResults) {

        // An empty result array comes back when the request was interrupted. It is shown as a full
        // denial.
        if (grantedResults.length < 1) {
            //Si no hay registros, probablemente son todos denegados
            Snackbar.make(root, R.string._permissions_denied, Snackbar.LENGTH_SHORT).show();
        } else {
            //Contabilizamos los concedidos
            int granted = 0;
            for (int r: grantedResults) {
                if (r == PackageManager.PERMISSION_GRANTED) granted++;
            }
            // The thresholds assume the three permissions of PERMISSIONS_PICK_IMAGE. For example,
            // results {granted, denied, granted} give 2 and the "some denied" message; three or
            // more grants give "all granted".
            switch (granted) {
                case 0:
                    //Todos permisos denegados
                    Snackbar.make(root, R.string._permissions_denied, Snackbar.LENGTH_SHORT).show();
                    break;
                case 1:
                case 2:
                    //Solo algunos
                    Snackbar.make(root, R.string._some_permissions_denied, Snackbar.LENGTH_SHORT).show();
                    break;
                default:
                    //Todos los permisos se concedieron
                    Snackbar.make(root, R.string._all_permissions_granted, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Verifica que permisos se han concedido y, si faltan, los solicita
     * @param activity - la actividad actual
     * @param root - CoordinatorLayout para mostrar el snackbar
     * @return True si se tuvieron que solicitar los permisos, False si ya estaban concedidos
     */
    public static boolean isPermissionsNeeded(final AppCompatActivity activity, CoordinatorLayout root) {

        //Verificar que los permisos para seleccionar imagen (Camara, Galeria SD) ya se han concedido
        boolean camera_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean read_external_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // A request starts when camera or read access is missing; only with both granted does
        // this return false. Write access is not checked. Only the camera rationale is consulted,
        // and the indefinite Snackbar waits for the tap before requesting.
        if (!camera_permission || !read_external_permission) {
            //Verificar que se muestre un mensaje al usuario explicando porque se necesita el permiso
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                //Mostramos dialogo explicando en forma de snackbar
                Snackbar.make(root, R.string._camera_gallery_permissions, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //Solicitamos los permisos al usuario
                                ActivityCompat.requestPermissions(activity,
                                        PERMISSIONS_PICK_IMAGE,
                                        PICK_IMAGE_REQUEST_CODE);
                            }
                        })
                        .show();
            } else {
                //Solicitamos los permisos al usuario
                ActivityCompat.requestPermissions(activity, PERMISSIONS_PICK_IMAGE, PICK_IMAGE_REQUEST_CODE);
            }
            // True even while the request still waits behind the Snackbar. The outcome arrives in
            // the activity's onRequestPermissionsResult with PICK_IMAGE_REQUEST_CODE.
            return true;
        }

        return false;
    }
}
