package nl.landanex.erik.ethamanager;

import android.text.Editable;
import android.text.TextWatcher;

// lets the topic helper text follow the topic field
class TopicTextWatcher implements TextWatcher
{
    // Variables
    final SetBroker broker;

    // Constructor, to invoke with the parent activity as parameter
    TopicTextWatcher (SetBroker parent)
    {
        this.broker = parent;
    }

    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged (Editable s)
    {
        broker.updateTopicHelper ();
    }
}
