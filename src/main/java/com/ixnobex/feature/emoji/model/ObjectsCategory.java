/*
 * Supplies the objects tab; keep exactly one space between tokens, because a doubled space would
 * yield an empty Emoji from EmojiCategory's split on " ".
 */
package com.ixnobex.feature.emoji.model;

import com.ixnobex.feature.emoji.R;

public class ObjectsCategory extends EmojiCategory {

    @Override
    protected String getData() {
        return "⌚ 📱 📲 💻 ⌨️ 🖥️ 🖨️ 🖱️ 💽 💾 💿 📀 📼 📷 📸 📹 🎥 📞 ☎️ 📟 📠 📺 📻 🎙️ ⏱️ ⏰ ⌛ ⏳ 📡 🔋 🔌 💡 🔦 🕯️ 💸 💵 💴 💶 💷 💰 💳 💎 ⚖️ 🔧 🔨 🔩 ⚙️ 🔫 💣 🔪 🗡️ 🛡️ 🔮 💈 💊 💉 🌡️ 🚽 🚿 🛁 🔑 🗝️ 🚪 🛋️ 🛏️ 🧸 🖼️ 🛍️ 🛒 🎁 🎈 🎏 🎀 🎊 🎉 🎎 🏮 ✉️ 📩 📨 📧 💌 📦 📜 📃 📄 📑 📊 📈 📉 📆 📅 📇 📋 📁 📂 📰 📓 📔 📒 📕 📗 📘 📙 📚 📖 🔖 🔗 📎 📐 📏 📌 📍 ✂️ 🖊️ 🖋️ ✒️ 🖌️ 🖍️ 📝 ✏️ 🔍 🔎 🔒 🔓";
    }

    @Override
    public int getIcon() {
        return R.drawable.comment_emoji_tab_objects;
    }
}
