/*
 * Builds a free-form speech-recognition intent with a Russian prompt. It starts the intent for a
 * result under Constants.VOICE_RECOGNITION_REQUEST_CODE, or shows a long toast when no installed
 * activity can handle it.
 */
package tj.avera.mi.classes;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import tj.avera.mi.activities.MainActivity;

/**
 * SpeechRecognitionHelper.java
 * Starts the speech recognizer; MainActivity.onActivityResult searches what was said
 */
public class SpeechRecognitionHelper
{
    public static void run(MainActivity mainActivity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Назовите товар");
        // Checking for a handler first avoids the ActivityNotFoundException that
        // startActivityForResult throws when no recognizer is installed.
        if (mainActivity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            Toast.makeText(mainActivity, "Распознавание речи не установлено на устройстве", Toast.LENGTH_LONG).show();
        } else {
            mainActivity.startActivityForResult(intent, Constants.VOICE_RECOGNITION_REQUEST_CODE);
        }
    }
}
