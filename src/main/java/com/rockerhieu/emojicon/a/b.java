package com.rockerhieu.emojicon.a;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Static emoji table. The class holds only the public array field a.
 */
public class b {
	/**
	 * Code points above 0xFFFF go through fromCodePoint, because a Java char holds only 16 bits.
	 * The few at or below 0xFFFF are passed to fromChar as char literals. Entries with the same
	 * label, such as the two dogs (0x1F436 and 0x1F415), are different code points, so they are
	 * not duplicates. Readers index this array, so inserting or removing an entry shifts the
	 * position of every later one. The field is final, but the array is public, so any caller can
	 * still replace its elements.
	 */
	public static final Emojicon[] a = {
        Emojicon.fromCodePoint(0x1F436), // dog
        Emojicon.fromCodePoint(0x1F43A), // wolf
        Emojicon.fromCodePoint(0x1F431), // cat
        Emojicon.fromCodePoint(0x1F42D), // mouse
        Emojicon.fromCodePoint(0x1F439), // hamster
        Emojicon.fromCodePoint(0x1F430), // rabbit
        Emojicon.fromCodePoint(0x1F438), // frog
        Emojicon.fromCodePoint(0x1F42F), // tiger
        Emojicon.fromCodePoint(0x1F428), // koala
        Emojicon.fromCodePoint(0x1F43B), // bear face
        Emojicon.fromCodePoint(0x1F437), // pig
        Emojicon.fromCodePoint(0x1F43D), // pig nose
        Emojicon.fromCodePoint(0x1F42E), // cow
        Emojicon.fromCodePoint(0x1F417), // boar 
        Emojicon.fromCodePoint(0x1F435), // monkey face 
        Emojicon.fromCodePoint(0x1F412), // monkey
        Emojicon.fromCodePoint(0x1F434), // horse
        Emojicon.fromCodePoint(0x1F411), // sheep
        Emojicon.fromCodePoint(0x1F418), // elephant
        Emojicon.fromCodePoint(0x1F43C), // panda face
        Emojicon.fromCodePoint(0x1F427), // penguin
        Emojicon.fromCodePoint(0x1F426), // bird
        Emojicon.fromCodePoint(0x1F424), // chick 
        Emojicon.fromCodePoint(0x1F425), // chick
        Emojicon.fromCodePoint(0x1F423), // chick
        Emojicon.fromCodePoint(0x1F414), // chicken
        Emojicon.fromCodePoint(0x1F40D), // snake
        Emojicon.fromCodePoint(0x1F422), // turtle
        Emojicon.fromCodePoint(0x1F41B), // bug
        Emojicon.fromCodePoint(0x1F41D), // honeybee
        Emojicon.fromCodePoint(0x1F41C), // ant
        Emojicon.fromCodePoint(0x1F41E), // lady beetle
        Emojicon.fromCodePoint(0x1F40C), // snail
        Emojicon.fromCodePoint(0x1F419), // octopus
        Emojicon.fromCodePoint(0x1F41A), // shell
        Emojicon.fromCodePoint(0x1F420), // fish
        Emojicon.fromCodePoint(0x1F41F), // fish
        Emojicon.fromCodePoint(0x1F42C), // dolphin 
        Emojicon.fromCodePoint(0x1F433), // whale
        Emojicon.fromCodePoint(0x1F40B), // whale
        Emojicon.fromCodePoint(0x1F404), // cow
        Emojicon.fromCodePoint(0x1F40F), // ram
        Emojicon.fromCodePoint(0x1F400), // rat
        Emojicon.fromCodePoint(0x1F403), // water buffalo
        Emojicon.fromCodePoint(0x1F405), // tiger
        Emojicon.fromCodePoint(0x1F407), // rabbit
        Emojicon.fromCodePoint(0x1F409), // dragon
        Emojicon.fromCodePoint(0x1F40E), // horse
        Emojicon.fromCodePoint(0x1F410), // goat
        Emojicon.fromCodePoint(0x1F413), // rooster
        Emojicon.fromCodePoint(0x1F415), // dog
        Emojicon.fromCodePoint(0x1F416), // pig
        Emojicon.fromCodePoint(0x1F401), // mouse
        Emojicon.fromCodePoint(0x1F402), // ox
        Emojicon.fromCodePoint(0x1F432), // dragon face
        Emojicon.fromCodePoint(0x1F421), // blowfish
        Emojicon.fromCodePoint(0x1F40A), // crocodile
        Emojicon.fromCodePoint(0x1F42B), // camel
        Emojicon.fromCodePoint(0x1F42A), // dromedary camel
        Emojicon.fromCodePoint(0x1F406), // leopard
        Emojicon.fromCodePoint(0x1F408), // cat
        Emojicon.fromCodePoint(0x1F429), // poodle
        Emojicon.fromCodePoint(0x1F43E), // paw prints
        Emojicon.fromCodePoint(0x1F490), // bouquet
        Emojicon.fromCodePoint(0x1F338), // cherry blossom
        Emojicon.fromCodePoint(0x1F337), // tulip
        Emojicon.fromCodePoint(0x1F340), // four leaf clover
        Emojicon.fromCodePoint(0x1F339), // rose
        Emojicon.fromCodePoint(0x1F33B), // sunflower
        Emojicon.fromCodePoint(0x1F33A), // hibiscus
        Emojicon.fromCodePoint(0x1F341), // maple leaf
        Emojicon.fromCodePoint(0x1F343), // leaf fluttering in wind
        Emojicon.fromCodePoint(0x1F342), // fallen leaf
        Emojicon.fromCodePoint(0x1F33F), // herb
        Emojicon.fromCodePoint(0x1F33E), // ear of rice
        Emojicon.fromCodePoint(0x1F344), // mushroom
        Emojicon.fromCodePoint(0x1F335), // cactus
        Emojicon.fromCodePoint(0x1F334), // palm tree
        Emojicon.fromCodePoint(0x1F332), // evergreen tree
        Emojicon.fromCodePoint(0x1F333), // deciduous tree
        Emojicon.fromCodePoint(0x1F330), // chestnut
        Emojicon.fromCodePoint(0x1F331), // seedling
        Emojicon.fromCodePoint(0x1F33C), // blossom
        Emojicon.fromCodePoint(0x1F310), // globe with meridians
        Emojicon.fromCodePoint(0x1F31E), // sun with face
        Emojicon.fromCodePoint(0x1F31D), // full moon with face
        Emojicon.fromCodePoint(0x1F31A), // new moon with face
        Emojicon.fromCodePoint(0x1F311), // new moon
        Emojicon.fromCodePoint(0x1F312), // waxing crescent moon
        Emojicon.fromCodePoint(0x1F313), // first quarter moon
        Emojicon.fromCodePoint(0x1F314), // waxing gibbous moon
        Emojicon.fromCodePoint(0x1F315), // full moon
        Emojicon.fromCodePoint(0x1F316), // waning gibbous moon
        Emojicon.fromCodePoint(0x1F317), // last quarter moon
        Emojicon.fromCodePoint(0x1F318), // waning crescent moon
        Emojicon.fromCodePoint(0x1F31C), // last quarter moon with face
        Emojicon.fromCodePoint(0x1F31B), // first quarter moon with face
        Emojicon.fromCodePoint(0x1F319), // crescent moon
        Emojicon.fromCodePoint(0x1F30D), // earth globe europe-africa
        Emojicon.fromCodePoint(0x1F30E), // earth globe americas
        Emojicon.fromCodePoint(0x1F30F), // earth globe asia-australia
        Emojicon.fromCodePoint(0x1F30B), // volcano
        Emojicon.fromCodePoint(0x1F30C), // milky way
        Emojicon.fromCodePoint(0x1F320), // shooting star
        Emojicon.fromChar('\u2b50'), // star
        Emojicon.fromChar('\u2600'), // sunny
        Emojicon.fromChar('\u26c5'), // cloud with sun
        Emojicon.fromChar('\u2601'), // cloud
        Emojicon.fromChar('\u26a1'), // high voltage
        Emojicon.fromChar('\u2614'), // umbrella with rain drops
        Emojicon.fromChar('\u2744'), // snowflake
        Emojicon.fromChar('\u26c4'), // snowman without snow
        Emojicon.fromCodePoint(0x1F300), // cyclone
        Emojicon.fromCodePoint(0x1F301), // foggy
        Emojicon.fromCodePoint(0x1F308), // rainbow
        Emojicon.fromCodePoint(0x1F30A), // water wave
    };
}
